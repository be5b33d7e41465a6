package DorsaTec;

/**
 * The * column (all columns), or t.* with the table named.
 */
public class QueryOrder extends QueryNode {
	private final String table;

	public QueryOrder(String table) {
		super("*");
		this.table = table;
	}

	/** The table before .*, or null. */
	public String getTable() {
		return table;
	}
}
