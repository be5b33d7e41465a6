/*
 * Runs the statement's SELECT through the database's executor, then writes its rows into a cache
 * table. It builds a CREATE TABLE IF NOT EXISTS from the result's column metadata, then runs one
 * parameterized insert per row. The cache connection stays open for the whole copy and is closed,
 * with the row source, in the finally block. The result reports how many rows were inserted.
 */
package DorsaTec;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * CACHE table SELECT ...: copies the rows of a query into the cache. The cache table is made
 * when missing, with the query's columns and its key columns as primary key; a row whose key is
 * already cached replaces the cached row.
 */
public class CacheStatement extends BaseStatement {
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		// The inner SELECT is run as a query of its own, and the cache target plays no part in it.
		Query source = new Query(null, command.getStatement(), QueryType.SELECT);
		CommandResult rows = database.getExecutor().execute(new CommandRequest(source, 1), parameters, 0);
		CacheConnection cache = database.getCache().connection;
		cache.open();
		try {
			if (!(rows instanceof RowSource)) {
				throw DriverException.create("CacheStatement", "The query of the CACHE statement gives no columns.", null);
			}
			ColumnMeta[] columns = ((RowSource) rows).getColumns();
			BaseDialect dialect = cache.getDialect();
			String table = dialect.quote(command.getTargetTable().getName());
			StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
			StringBuilder names = new StringBuilder();
			StringBuilder keys = new StringBuilder();
			StringBuilder markers = new StringBuilder();
			int[] types = new int[columns.length];
			for (int i = 0; i < columns.length; i++) {
				String name = dialect.quote(columns[i].name);
				types[i] = sqlType(columns[i]);
				create.append(i > 0 ? ", " : "").append(name).append(' ')
						.append(dialect.getColumnType(types[i], columns[i].length / 2, columns[i].precision, columns[i].scale));
				names.append(i > 0 ? ", " : "").append(name);
				markers.append(i > 0 ? ", ?" : "?");
				if (columns[i].isKey) {
					keys.append(keys.length() > 0 ? ", " : "").append(name);
				}
			}
			if (keys.length() > 0) {
				create.append(", PRIMARY KEY (").append(keys).append(')');
			}
			cache.executeUpdate(create.append(')').toString(), null);
			// With upsert support, a row whose key is already cached replaces the cached row;
			// otherwise a plain INSERT is used, so existing keys are not replaced.
			String insert = (dialect.supportsUpsert() ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table + " (" + names + ") VALUES (" + markers + ")";
			int count = 0;
			while (rows.next()) {
				List<ParamValue> values = new ArrayList<>();
				for (int i = 0; i < columns.length; i++) {
					ParamValue value = new ParamValue(columns[i].name, rows.getValue(i));
					// Each value gets its column's mapped type, so the cache dialect converts it
					// the same way the column was declared.
					value.setType(types[i]);
					values.add(value);
				}
				cache.executeUpdate(insert, values);
				count++;
			}
			database.log("Cached " + count + " rows in " + command.getTargetTable().getName() + ".", 2);
			return new EmptyResult(count);
		} finally {
			rows.close();
			cache.close();
		}
	}

	/** The java.sql.Types type of a result column, from its TDS type. */
	private static int sqlType(ColumnMeta column) {
		if (column.type == DataType.INT.code) {
			// An INT column 8 bytes long maps to BIGINT; any other length maps to INTEGER.
			return column.length == 8 ? Types.BIGINT : Types.INTEGER;
		}
		for (DataType t : new DataType[] { DataType.BIT, DataType.FLOAT, DataType.DECIMAL, DataType.DATETIME, DataType.NTEXT, DataType.VARBINARY }) {
			if (column.type == t.code) {
				return t.sqlType;
			}
		}
		return Types.NVARCHAR;
	}
}
