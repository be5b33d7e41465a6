package DorsaTec;

/**
 * Errors by number.
 */
public final class ErrorCodes {
	private ErrorCodes() {
	}

	/** The error with the code: 404 is a thing not found. */
	public static DriverException create(int code) {
		String message = code == 404 ? "The requested object was not found." : "Error " + code + ".";
		return new DriverException(code, message);
	}
}
