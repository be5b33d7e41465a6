/*
 * An unchecked exception that pairs a message with a numeric code, which getCode returns.
 */
package DorsaTec;

public class ConnectionError extends RuntimeException {
	private final int code;

	public ConnectionError(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
