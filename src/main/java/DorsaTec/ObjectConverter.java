package DorsaTec;

import java.nio.charset.StandardCharsets;

/**
 * Turns values into text.
 */
public final class ObjectConverter {
	private ObjectConverter() {
	}

	/** The value as text (byte arrays as UTF-8), or def for null. */
	public static String asString(Object value, String def) {
		if (value == null) {
			return def;
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value.toString();
	}
}
