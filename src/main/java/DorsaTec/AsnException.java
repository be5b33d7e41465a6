package DorsaTec;

/**
 * An ASN.1 encoding or decoding error with its code.
 */
public class AsnException extends Exception {
	private final int code;

	public AsnException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The text of an exception, as ExceptionMessages.of gives it. */
	public static String describe(Throwable e) {
		return ExceptionMessages.of(e);
	}

	public static String messageOf(Throwable e) {
		return describe(e);
	}

	public static String formatMessage(Throwable e) {
		return describe(e);
	}
}
