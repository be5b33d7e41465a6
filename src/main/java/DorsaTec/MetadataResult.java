/*
 * Collects descriptions of table columns as rows and reads them back by row index; every row added
 * here has the entry type COLUMN.
 */
package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata entries of a table: entry type 4 is a column.
 */
public class MetadataResult {
	public static final int COLUMN = 4;

	/**
	 * entries and numbers are parallel lists: row i keeps its names in entries and its type, size,
	 * ordinal and SQL type in numbers, so both must always grow together.
	 */
	private final List<String[]> entries = new ArrayList<String[]>();
	private final List<int[]> numbers = new ArrayList<int[]>();

	/** Adds a column entry. */
	public void addColumn(String catalog, String schema, String table, String column, int size, int ordinal, int sqlType) {
		entries.add(new String[] { catalog, schema, table, column });
		numbers.add(new int[] { COLUMN, size, ordinal, sqlType });
	}

	public int getRowCount() {
		return entries.size();
	}

	/**
	 * An index outside 0 to getRowCount()-1 makes this and every other getter throw
	 * IndexOutOfBoundsException.
	 */
	public int getEntryType(int i) {
		return numbers.get(i)[0];
	}

	public String getCatalog(int i) {
		return entries.get(i)[0];
	}

	public String getSchema(int i) {
		return entries.get(i)[1];
	}

	public String getTableName(int i) {
		return entries.get(i)[2];
	}

	public String getColumnName(int i) {
		return entries.get(i)[3];
	}

	public int getColumnSize(int i) {
		return numbers.get(i)[1];
	}

	public int getOrdinal(int i) {
		return numbers.get(i)[2];
	}

	public int getDataType(int i) {
		return numbers.get(i)[3];
	}
}
