package DorsaTec;

/**
 * One ORDER BY entry: a column and its direction.
 */
public class OrderByItem extends QueryNode {
	private final QueryNode column;
	private final boolean descending;

	public OrderByItem(QueryNode column, boolean descending) {
		super(column.getName());
		this.column = column;
		this.descending = descending;
	}

	public QueryNode getColumn() {
		return column;
	}

	public boolean isDescending() {
		return descending;
	}
}
