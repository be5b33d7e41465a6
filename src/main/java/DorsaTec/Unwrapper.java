package DorsaTec;

import java.util.function.Supplier;

/**
 * The object held by a reference or supplier; other objects are returned as they are.
 */
public final class Unwrapper {
	private Unwrapper() {
	}

	public static Object unwrap(Object o) {
		while (true) {
			if (o instanceof java.lang.ref.Reference) {
				o = ((java.lang.ref.Reference<?>) o).get();
			} else if (o instanceof Supplier) {
				o = ((Supplier<?>) o).get();
			} else {
				return o;
			}
		}
	}
}
