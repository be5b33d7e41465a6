package DorsaTec;

/**
 * The rows a statement gives, read forward.
 */
public interface CommandResult {
	boolean next() throws Exception;

	Object getValue(int column) throws Exception;

	void close() throws Exception;

	/** The rows a change touched, or -1 for a result of rows. */
	default int getUpdateCount() {
		return -1;
	}

	/** The rows of the result, else the rows the change touched. */
	default int getCount() {
		return getUpdateCount();
	}
}
