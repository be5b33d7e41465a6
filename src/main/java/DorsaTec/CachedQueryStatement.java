package DorsaTec;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A SELECT answered from the cache: SELECT ... FROM table#CACHE reads the rows of the cache table
 * with the query's conditions, order and limit, its constants and parameters bound as values.
 */
public class CachedQueryStatement extends BaseStatement {
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return read(database.getCache().connection, parameters);
	}

	/** The query's rows from the cache database; a table that is not cached gives "Invalid object name". */
	CommandResult read(CacheConnection cache, List<ParamValue> parameters) throws Exception {
		SelectStatement select = command.getStatement();
		QualifiedName table = select.getTable();
		String name = table.getName().replaceFirst("(?i)#CACHE$", "");
		PropertyLookup.bindParameters(SqlQuery.from(command), parameters == null ? new ArrayList<ParamValue>() : parameters, null);
		cache.open();
		try {
			try (ResultSet found = cache.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", 1, List.of(name))) {
				if (!found.next()) {
					throw DriverException.create("Statement", "Invalid object name '{0}'.", new Object[] { table.getName() });
				}
			}
			select.setTable(new QualifiedName(table.getCatalog(), table.getSchema(), name));
			List<Object> values = new ArrayList<>();
			String sql = DialectFactory.forDialect(cache.getDialect()).useMarkers(values).generateSelect(select);
			Vector<Object> columns = new Vector<>();
			Vector<Object> rows = new Vector<>();
			try (ResultSet rs = cache.executeQuery(sql, 0, values)) {
				ResultSetMetaData md = rs.getMetaData();
				int[] sizes = new int[md.getColumnCount()];
				int[] types = new int[sizes.length];
				for (int i = 0; i < sizes.length; i++) {
					types[i] = md.getColumnType(i + 1);
				}
				while (rs.next()) {
					Vector<Object> row = new Vector<>();
					for (int i = 0; i < sizes.length; i++) {
						Object value = rs.getObject(i + 1);
						sizes[i] = Math.max(sizes[i], value == null ? 1 : value.toString().length());
						types[i] = value instanceof Long ? Types.BIGINT : types[i];
						row.add(value);
					}
					rows.add(row);
				}
				for (int i = 0; i < sizes.length; i++) {
					columns.add(VectorRowSource.column(md.getColumnLabel(i + 1), types[i], Math.max(sizes[i], 1), false));
				}
			}
			return new VectorRowSource(columns, rows);
		} finally {
			cache.close();
		}
	}
}
