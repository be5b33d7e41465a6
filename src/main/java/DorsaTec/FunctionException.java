package DorsaTec;

public class FunctionException extends Exception {
	private final String source;

	public FunctionException(String source, String message) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	/** An error from source whose message is the pattern filled with args ({0}, {1}, ...). */
	public static FunctionException create(String source, String pattern, Object[] args) {
		return new FunctionException(source, args == null || args.length == 0 ? pattern : StringUtils.format(pattern, args));
	}

	/** The message text in the program's language. */
	public static String localize(String text) {
		return text;
	}
}
