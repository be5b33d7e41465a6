/*
 * Serves an in-memory table as both a forward-only row cursor and a command result. Column records
 * built by column() hold type, size and key flag as text, and getColumns parses them back into
 * ColumnMeta. A cursor index starts before the first row: next moves it forward and getValue reads
 * the row it points at, so next must have returned true before getValue is called. close moves the
 * cursor to the end, so the next call to next returns false.
 */
package DorsaTec;

import java.sql.Types;
import java.util.Vector;

/**
 * Rows held in memory: the columns are records with COLUMN_NAME, DATA_TYPE (java.sql.Types),
 * COLUMN_SIZE and IS_KEY; each row is a Vector of values in column order.
 */
public class VectorRowSource implements RowSource, CommandResult {
	private final Vector columns;
	private final Vector rows;
	/**
	 * -1 puts the cursor before row 0, so the first call to next lands on row 0.
	 */
	private int current = -1;

	public VectorRowSource(Vector columns, Vector rows) {
		this.columns = columns;
		this.rows = rows;
	}

	/** A column record. */
	public static Notification column(String name, int sqlType, int size, boolean key) {
		// Every field is stored as text, so the key flag becomes "true" or "false" and getColumns
		// parses it back.
		Notification column = new Notification();
		column.set("COLUMN_NAME", name);
		column.set("DATA_TYPE", String.valueOf(sqlType));
		column.set("COLUMN_SIZE", String.valueOf(size));
		column.set("IS_KEY", String.valueOf(key));
		return column;
	}

	@Override
	public ColumnMeta[] getColumns() {
		ColumnMeta[] meta = new ColumnMeta[columns.size()];
		for (int i = 0; i < meta.length; i++) {
			Notification column = (Notification) columns.get(i);
			int size = StringUtils.toInt(column.getString("COLUMN_SIZE"), 0);
			DataType type = DataType.fromSqlType((short) StringUtils.toInt(column.getString("DATA_TYPE"), Types.NVARCHAR));
			// Wide text becomes NTEXT: size 5000 gives NTEXT, and no length is set below.
			if (type == DataType.NVARCHAR && size > 4000) {
				type = DataType.NTEXT;
			}
			meta[i] = new ColumnMeta(column.getString("COLUMN_NAME"), type);
			if (type == DataType.NVARCHAR && size > 0) {
				// Length counts two bytes per character: size 100 gives length 200.
				meta[i].length = 2 * size;
			}
			meta[i].isKey = "true".equalsIgnoreCase(column.getString("IS_KEY"));
		}
		return meta;
	}

	@Override
	public Object getResultInfo() {
		return columns;
	}

	@Override
	public boolean next() {
		// Pre-increment: from -1 the first call tests row 0, and with no rows it returns false at
		// once.
		return ++current < rows.size();
	}

	@Override
	public Object getValue(int column) {
		return ((Vector) rows.get(current)).get(column);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public void close() {
		// After this, next() tests an index at or past the row count and returns false.
		current = rows.size();
	}
}
