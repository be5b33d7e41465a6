package DorsaTec;

/**
 * Text of an exception for error messages.
 */
public final class ExceptionMessages {
	private ExceptionMessages() {
	}

	/** The exception's message, or its class name when it has none. */
	public static String of(Throwable e) {
		String message = e.getMessage();
		return message != null ? message : e.getClass().getSimpleName();
	}
}
