package DorsaTec;

/**
 * The result of a command that gives no rows: only the number of rows it changed.
 */
public class EmptyResult implements CommandResult {
	private final int updateCount;

	/** updateCount: the rows changed, -1 when the command changes none by count. */
	public EmptyResult(int updateCount) {
		this.updateCount = updateCount;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	public boolean next() {
		return false;
	}

	@Override
	public Object getValue(int column) throws Exception {
		throw DriverException.create("EmptyResult", "The command gives no rows.", null);
	}

	@Override
	public void close() {
	}
}
