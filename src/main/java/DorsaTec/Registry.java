package DorsaTec;

import java.util.Hashtable;

/**
 * Results kept by name: a ResultCollector kept under a table's name is replayed instead of
 * requesting the table again.
 */
public final class Registry {
	public static final Hashtable<String, Object> cache = new Hashtable<String, Object>();

	private Registry() {
	}
}
