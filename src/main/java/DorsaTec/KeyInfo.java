package DorsaTec;

/**
 * A key column of a table, with its position in the key (from 1).
 */
public class KeyInfo {
	public final String table;
	public final String column;
	public final int position;

	public KeyInfo(String table, String column, int position) {
		this.table = table;
		this.column = column;
		this.position = position;
	}
}
