/*
 * An exception that carries a numeric code along with its message.
 */
package DorsaTec;

public class DbException extends Exception {
	private final int code;

	public DbException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
