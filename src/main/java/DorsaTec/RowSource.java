package DorsaTec;

/**
 * Rows to send to a TDS client, read forward one at a time.
 */
public interface RowSource {
	ColumnMeta[] getColumns() throws DbException;

	/** What the rows describe (the statement or table they come from), or null. */
	Object getResultInfo();

	boolean next() throws DbException;

	Object getValue(int column) throws DbException;
}
