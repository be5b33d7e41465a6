package DorsaTec;

/**
 * Error texts of the SQL layer, and errors made from a pattern.
 */
public final class ErrorMessages {
	private ErrorMessages() {
	}

	public static String format(String pattern, Object[] args) {
		return args == null || args.length == 0 ? pattern : StringUtils.format(pattern, args);
	}

	/** An error from source whose message is the pattern filled with args. */
	public static ProcessingException create(String source, String pattern, Object[] args) {
		return new ProcessingException(source, format(pattern, args));
	}

	public static ProcessingException exception(String source, String pattern, Object[] args) {
		return create(source, pattern, args);
	}

	public static String invalidQuery(String text) {
		return format("The command is not a query: {0}", new Object[] { text });
	}

	public static String tableNotFound(String table) {
		return format("Invalid object name '{0}'.", new Object[] { table });
	}

	public static String unknownColumn(String column) {
		return format("Invalid column name '{0}'.", new Object[] { column });
	}
}
