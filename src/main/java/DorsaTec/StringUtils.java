package DorsaTec;

import java.text.MessageFormat;

public final class StringUtils {
	private StringUtils() {
	}

	public static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}

	/** Compares ignoring case; two nulls are equal. */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The trimmed text as an int, or def when it is null or not a number. */
	public static int toInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static float toFloat(String s, float def) {
		try {
			return s == null ? def : Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double toDouble(String s, double def) {
		try {
			return s == null ? def : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
