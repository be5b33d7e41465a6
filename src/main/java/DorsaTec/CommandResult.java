package DorsaTec;

/**
 * The rows a statement gives, read forward.
 */
public interface CommandResult {
	boolean next() throws Exception;

	Object getValue(int column) throws Exception;

	void close() throws Exception;
}
