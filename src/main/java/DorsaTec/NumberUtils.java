/*
 * Small number helpers: a parse that signals failure through its return value and a one-slot array
 * instead of throwing, a thrower for the invalid-number error, and a degree-to-radian conversion.
 */
package DorsaTec;

public final class NumberUtils {
	private NumberUtils() {
	}

	/** Parses s into out[0]; false when s is not a number. */
	public static boolean tryParseDouble(String s, double[] out) {
		if (s == null)
			return false;
		try {
			// Surrounding spaces are trimmed first, so " 2.5 " gives true with out[0] = 2.5; out
			// needs at least one slot.
			out[0] = Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static void invalidNumber(String function, String value) throws ProcessingException {
		throw Messages.error(function, "The value '{0}' is not a valid number.", new Object[] { value });
	}

	public static double toRadians(double degrees) {
		return Math.toRadians(degrees);
	}
}
