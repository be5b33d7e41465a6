package DorsaTec;

/**
 * Message texts and the errors built from them.
 */
public final class Messages {
	private Messages() {
	}

	/** The text for a message key; the keys are the texts themselves. */
	public static String get(String key) {
		return key;
	}

	/** The pattern filled with args ({0}, {1}, ...). */
	public static String format(String pattern, Object... args) {
		return ErrorMessages.format(pattern, args);
	}

	/** A ProcessingException from source whose message is the pattern filled with args. */
	public static ProcessingException error(String source, String pattern, Object[] args) {
		String text = get(pattern);
		return new ProcessingException(source, args == null || args.length == 0 ? text : StringUtils.format(text, args));
	}
}
