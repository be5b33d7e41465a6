package DorsaTec;

/**
 * Reads a settings string "name=value;name=value" piece by piece. A value may be enclosed in
 * double or single quotes, inside which ';' and '=' are plain text and a doubled quote stands for
 * one quote.
 */
public class ConfigParser {
	private final String text;
	private int position;

	public ConfigParser(String text) {
		this.text = text == null ? "" : text;
	}

	/** The next piece, or null at the end. */
	public ConfigEntry next() throws ProcessingException {
		while (position < text.length() && (text.charAt(position) == ';' || Character.isWhitespace(text.charAt(position)))) {
			position++;
		}
		if (position >= text.length()) {
			return null;
		}
		ConfigEntry entry = new ConfigEntry();
		int start = position;
		while (position < text.length() && text.charAt(position) != '=' && text.charAt(position) != ';') {
			position++;
		}
		String key = text.substring(start, position).trim();
		entry.key = key.isEmpty() ? null : key;
		if (position < text.length() && text.charAt(position) == '=') {
			position++;
			entry.value = readValue();
		}
		return entry;
	}

	private String readValue() throws ProcessingException {
		while (position < text.length() && text.charAt(position) == ' ') {
			position++;
		}
		if (position < text.length() && (text.charAt(position) == '"' || text.charAt(position) == '\'')) {
			char quote = text.charAt(position++);
			StringBuilder value = new StringBuilder();
			while (true) {
				if (position >= text.length()) {
					throw new ProcessingException("ConfigParser", "The quoted value starting at " + position + " is not closed.");
				}
				char c = text.charAt(position++);
				if (c != quote) {
					value.append(c);
				} else if (position < text.length() && text.charAt(position) == quote) {
					value.append(quote);
					position++;
				} else {
					break;
				}
			}
			while (position < text.length() && text.charAt(position) != ';') {
				position++;
			}
			return value.toString();
		}
		int start = position;
		while (position < text.length() && text.charAt(position) != ';') {
			position++;
		}
		return text.substring(start, position).trim();
	}
}
