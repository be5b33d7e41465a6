package DorsaTec;

/**
 * Turns an option's command-line text into its value: surrounding quotes are removed.
 */
public final class ValueConverter {
	private ValueConverter() {
	}

	public static String convert(String text) {
		if (text != null && text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}
