package DorsaTec;

/**
 * A database driver error with its code.
 */
public class DriverException extends DbException {
	public DriverException(int code, String message) {
		super(code, message);
	}

	/** An error (severity 16) whose message is the pattern filled with args ({0}, {1}, ...); source names where it arose. */
	public static DriverException create(String source, String pattern, Object[] args) {
		return new DriverException(16, args == null || args.length == 0 ? pattern : StringUtils.format(pattern, args));
	}
}
