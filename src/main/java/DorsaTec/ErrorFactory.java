package DorsaTec;

/** Builds an exception whose message is a pattern filled with args. */
public final class ErrorFactory {
	private ErrorFactory() {
	}

	public static ProcessingException create(String source, String pattern, Object[] args) {
		return new ProcessingException(source, StringUtils.format(pattern, args));
	}
}
