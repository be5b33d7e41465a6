package DorsaTec;

/**
 * An index of a table: its name, a column and whether values are unique.
 */
public class IndexInfo {
	public final String table;
	public final String name;
	public final String column;
	public final boolean unique;

	public IndexInfo(String table, String name, String column, boolean unique) {
		this.table = table;
		this.name = name;
		this.column = column;
		this.unique = unique;
	}
}
