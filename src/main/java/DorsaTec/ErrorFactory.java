package DorsaTec;

/** Builds an exception whose message is a pattern filled with args. */
public final class ErrorFactory {
	private ErrorFactory() {
	}

	public static ParseException2 create(String source, String pattern, Object[] args) {
		return new ParseException2(source, StringUtils.format(pattern, args));
	}
}
