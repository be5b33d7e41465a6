/*
 * A checked error that carries a message and an integer code.
 */
package DorsaTec;

public class KeyDataException extends Exception {
	private final int code;

	public KeyDataException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
