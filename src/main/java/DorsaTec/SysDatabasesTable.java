/*
 * Virtual system table answering selects on dbo.sysdatabases with one row per entry in the
 * catalog's names array. execute checks the target table, builds the rows and writes them to the
 * session. Any failure, including a wrong table, is rethrown as a code-16 database error carrying
 * the cause's message.
 */
package DorsaTec;

import java.util.Hashtable;
import java.util.Vector;

class SysDatabasesTable extends VirtualTable {
	public static String SYS_DATABASES_NAME = "sysdatabases";
	private DatabaseCatalog source;

	public SysDatabasesTable(DatabaseCatalog source) {
		this.source = source;
	}

	@Override
	public void execute(SessionContext session, Query command, Object[] data)
			throws DbException {
		Query query = command.getQuery();
		if (query == null) {
			throw new DbException(16, ErrorMessages.invalidQuery(command.getCommandText()));
		}
		try {
			QualifiedName tableName = query.getTable();
			if (!(NameParser.matches(tableName, null, "dbo", SYS_DATABASES_NAME))) {
				throw new DbException(16, ErrorMessages.tableNotFound(tableName.getFullName()));
			}
			RowSource rows = buildDatabaseRows(query);
			writeRows(session, rows, (short) 0, false);
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
	}

	/**
	 * Resolves the requested columns against the sysdatabases column list, then builds one row per
	 * database name.
	 */
	private RowSource buildDatabaseRows(Query query) throws DbException {
		try {
			Vector columns = ColumnResolver.resolveColumns(ColumnResolver.sysDatabasesColumns, query);
			Hashtable colnumbers = new Hashtable();
			String[] colnames = new String[columns.size()];
			for (int x = 0; x < columns.size(); ++x) {
				String colname = ((Notification) columns.get(x))
						.getString("COLUMN_NAME");
				colnumbers.put(colname, Integer.valueOf(x));
				colnames[x] = colname;
			}
			Vector rows = new Vector();
			int x = 0;
			// A null names array gives an empty result rather than an error.
			while ((this.source.names != null) && (x < this.source.names.length)) {
				Vector row = new Vector();
				for (String colname : colnames) {
					// Every requested column must be "name", and each cell in a row gets the same
					// database name; selecting name twice gives two equal cells.
					if (!(colname.equals("name"))) {
						throw new DbException(16, ErrorMessages.unknownColumn(colname));
					}
					row.add(this.source.names[x]);
				}
				rows.add(row);
				++x;
			}

			return new VectorRowSource(columns, rows);
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
	}
}
