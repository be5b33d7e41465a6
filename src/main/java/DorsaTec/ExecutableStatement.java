package DorsaTec;

import java.util.List;

/**
 * A provider statement: runs requests against the data source and describes its tables.
 */
public interface ExecutableStatement {
	Settings getSettings();

	ParentStatement getParent();

	boolean hasMoreRows() throws Exception;

	void setAutoCommit(boolean v) throws Exception;

	void open() throws Exception;

	void close() throws Exception;

	void reset() throws Exception;

	int getUpdateCount() throws Exception;

	void setFetchSize(int i) throws Exception;

	String[] getTableNames() throws Exception;

	TableInfo[] getTables(String schemaPattern) throws Exception;

	KeyInfo[] getPrimaryKeys(String catalog, String table) throws Exception;

	KeyInfo[] getForeignKeys(String catalog, String table) throws Exception;

	Property[] getColumns(String catalog, String schemaPattern, String tableName) throws Exception;

	IndexInfo[] getIndexes(String catalog, String table) throws Exception;

	ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procNamePattern) throws Exception;

	CommandResult executeBatch(CommandRequest rp, List<ParamValue> values, int compatibilityMode) throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void beginTransaction() throws Exception;

	QueryPlan getQueryPlan(CommandRequest rp);

	Connection getSession();
}
