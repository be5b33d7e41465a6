package DorsaTec;

/**
 * The * column (all columns), or t.* with the table named.
 */
public class AllColumns extends QueryNode {
	private final String table;

	public AllColumns(String table) {
		super("*");
		this.table = table;
	}

	/** The table before .*, or null. */
	public String getTable() {
		return table;
	}
}
