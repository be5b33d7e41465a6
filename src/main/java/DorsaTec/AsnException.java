package DorsaTec;

public class AsnException extends Exception {
	private final int code;

	public AsnException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
