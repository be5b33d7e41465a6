package DorsaTec;

import java.sql.Types;
import java.util.Vector;

/**
 * Finds the columns a query selects from a virtual table.
 */
public final class ColumnResolver {
	/** The columns of dbo.sysdatabases. */
	public static final Notification[] sysDatabasesColumns = { VectorRowSource.column("name", Types.NVARCHAR, 128, true) };

	private ColumnResolver() {
	}

	/**
	 * The records of the columns the query names, in its order; * stands for all the table's
	 * columns. A name the table lacks gets a text column record of its own.
	 */
	public static Vector resolveColumns(Notification[] tableColumns, Query query) {
		Vector<Notification> result = new Vector<>();
		for (QueryNode node : query.getColumns()) {
			if (node instanceof AllColumns) {
				for (Notification column : tableColumns) {
					result.add(column);
				}
				continue;
			}
			Notification found = null;
			for (Notification column : tableColumns) {
				if (column.getString("COLUMN_NAME").equalsIgnoreCase(node.getName())) {
					found = column;
				}
			}
			result.add(found != null ? found : VectorRowSource.column(node.getName(), Types.NVARCHAR, 128, false));
		}
		return result;
	}
}
