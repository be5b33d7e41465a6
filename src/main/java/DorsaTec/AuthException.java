/*
 * An empty-source ApiException that also carries a code for getCode.
 */
package DorsaTec;

public class AuthException extends ApiException {
	private final String code;

	public AuthException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
