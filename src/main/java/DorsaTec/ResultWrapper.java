package DorsaTec;

/**
 * A provider statement's result, with the pager that runs its query again from the start.
 */
public abstract class ResultWrapper implements CommandResult {
	protected Pager pager;

	public void setPager(Pager pager) {
		this.pager = pager;
	}

	/** The rows of the first page. */
	public abstract int getRowCount();
}
