package DorsaTec;

/**
 * A database driver error with its code.
 */
public class DriverException extends DbException {
	public DriverException(int code, String message) {
		super(code, message);
	}
}
