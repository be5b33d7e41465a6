/*
 * Wraps another row source and passes every call straight to it, so a TDS command sees the same
 * columns, result info and rows, read forward.
 */
package DorsaTec;

/**
 * The rows of a query run for a TDS command.
 */
public class RowReader implements RowSource {
	private final RowSource rows;

	public RowReader(RowSource rows) {
		this.rows = rows;
	}

	@Override
	public ColumnMeta[] getColumns() throws DbException {
		return rows.getColumns();
	}

	@Override
	public Object getResultInfo() {
		return rows.getResultInfo();
	}

	@Override
	public boolean next() throws DbException {
		return rows.next();
	}

	@Override
	public Object getValue(int column) throws DbException {
		return rows.getValue(column);
	}
}
