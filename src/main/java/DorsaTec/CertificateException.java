/*
 * An unchecked exception that carries a numeric error code beside its message.
 */
package DorsaTec;

public class CertificateException extends RuntimeException {
	private final int code;

	public CertificateException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
