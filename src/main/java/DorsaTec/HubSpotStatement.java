package DorsaTec;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The provider statement of a connection: runs SELECT and EXEC requests on the HubSpot tables and
 * procedures (a table script under Location when there is one, else the built-in catalog) and
 * describes the tables, their columns and keys.
 */
public class HubSpotStatement extends AbstractStatement {
	private ResultWrapper last;
	private boolean autoCommit = true;
	private int fetchSize;

	public HubSpotStatement(Database database) {
		super(null);
		setConnection(database);
	}

	/**
	 * Runs a query: its parameters bound, its table or procedure checked, its rows read page by
	 * page.
	 */
	@Override
	public CommandResult executeBatch(CommandRequest rp, List<ParamValue> values, int compatibilityMode) throws Exception {
		Query query = rp.getQuery();
		String name = getQueryTableName(query, rp.getRequestType());
		boolean procedure = query.getExecStatement() != null || query.getCallStatement() != null;
		TableMetadata found = getSchemaProvider().get(new QualifiedName(name).getName());
		if (connection.getScriptPath(name) == null && (found == null || "PROCEDURE".equals(found.getType()) != procedure)) {
			String pattern = procedure ? "Could not find stored procedure '{0}'." : "Invalid object name '{0}'.";
			throw new ProcessingException("HubSpot", Messages.format(pattern, name));
		}
		if (query instanceof SqlQuery) {
			PropertyLookup.bindParameters((SqlQuery) query, values == null ? new ArrayList<ParamValue>() : values, null);
		}
		clearPager();
		last = (ResultWrapper) executeQuery(rp, values, compatibilityMode, new QualifiedName(name).getName(), new Hashtable<String, Object>());
		return last;
	}

	@Override
	public boolean hasMoreRows() {
		return last instanceof QueryResult && ((QueryResult) last).hasMorePages();
	}

	/** Every request takes effect when it is sent; the flag is kept for the caller. */
	@Override
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	@Override
	public void open() throws Exception {
		reset();
	}

	@Override
	public void close() throws Exception {
		if (last != null) {
			last.close();
		}
		reset();
	}

	@Override
	public void reset() {
		clearPager();
		last = null;
	}

	@Override
	public int getUpdateCount() {
		return last == null ? -1 : last.getUpdateCount();
	}

	/** The rows a client reads at a time; pages are as large as the API gives them. */
	@Override
	public void setFetchSize(int rows) {
		fetchSize = rows;
	}

	@Override
	public String[] getTableNames() {
		List<String> names = new ArrayList<String>();
		for (TableMetadata t : connection.getTables(null, null)) {
			names.add(t.getName());
		}
		return names.toArray(new String[0]);
	}

	@Override
	public TableInfo[] getTables(String schemaPattern) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		for (TableMetadata t : connection.getTables(null, null)) {
			tables.add(new TableInfo(resolveCatalog(null), resolveSchema(null), t.getName(), t.getType()));
		}
		return tables.toArray(new TableInfo[0]);
	}

	/** The key columns, from the IsKey of the column records. */
	@Override
	public KeyInfo[] getPrimaryKeys(String catalog, String table) throws Exception {
		List<KeyInfo> keys = new ArrayList<KeyInfo>();
		for (PropertyDefinition p : connection.getColumns(catalog, null, table)) {
			if (p.isKey()) {
				keys.add(new KeyInfo(table, p.getName(), keys.size() + 1));
			}
		}
		return keys.toArray(new KeyInfo[0]);
	}

	/** The HubSpot tables refer to each other by id columns only; none is a declared foreign key. */
	@Override
	public KeyInfo[] getForeignKeys(String catalog, String table) {
		return new KeyInfo[0];
	}

	@Override
	public Property[] getColumns(String catalog, String schemaPattern, String tableName) throws Exception {
		return connection.getColumns(catalog, schemaPattern, tableName);
	}

	/** The unique index of the key. */
	@Override
	public IndexInfo[] getIndexes(String catalog, String table) throws Exception {
		List<IndexInfo> indexes = new ArrayList<IndexInfo>();
		for (KeyInfo key : getPrimaryKeys(catalog, table)) {
			indexes.add(new IndexInfo(table, "PK_" + table, key.column, true));
		}
		return indexes.toArray(new IndexInfo[0]);
	}

	/** The columns a procedure gives: ContactStatistics gives the time of the last new contact and the count. */
	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procNamePattern) {
		if (!StringUtils.matches("ContactStatistics", procNamePattern == null ? "*" : procNamePattern)) {
			return new ProcedureColumnInfo[0];
		}
		return new ProcedureColumnInfo[] { new ProcedureColumnInfo("ContactStatistics", "lastnewcontactat", Types.TIMESTAMP),
				new ProcedureColumnInfo("ContactStatistics", "contacts", Types.BIGINT) };
	}

	/** Every request takes effect when it is sent: there is nothing to commit. */
	@Override
	public void commit() {
	}

	/** Every request takes effect when it is sent: there is nothing to undo. */
	@Override
	public void rollback() {
	}

	/** Requests are not grouped into transactions: each takes effect when it is sent. */
	@Override
	public void beginTransaction() {
	}
}
