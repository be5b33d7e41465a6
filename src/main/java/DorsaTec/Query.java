package DorsaTec;

/**
 * One parsed SQL command: its text, kind and parse tree, or the error met while parsing it.
 * For a command with a query (SELECT, CACHE, SELECT INTO) the table, columns, conditions,
 * order and limit are the query's.
 */
public class Query {
	private final String text;
	QueryType type;
	/** The command's kind, named by its keyword: SELECT, UNION, INSERT, BEGIN, CREATETABLE, ... */
	String kind;
	SelectStatement statement;
	/** The table written to, or the procedure run. */
	QualifiedName target;
	final ExpressionList<Assignment> values = new ExpressionList<>();
	QueryElement where;
	ExpressionList<ValueNode> parameters = new ExpressionList<>();
	boolean escaped;
	/** IF @@TRANCOUNT > 0 before COMMIT or ROLLBACK: the command runs only while a transaction is open. */
	boolean ifTransaction;
	/** Where the next command of the same text starts, when one follows without a semicolon. */
	int end = -1;
	/** The parse error, or null. */
	public Exception error;

	public Query(String text, SelectStatement statement, QueryType type) {
		this.text = text;
		this.statement = statement;
		this.type = type;
		this.kind = type == QueryType.UNKNOWNORSP ? null : type.name();
		if (statement != null) {
			this.parameters = statement.getParameters();
		}
	}

	public static Query parse(String text) {
		return SqlParser.parse(text);
	}

	/** The commands of text, which are separated by semicolons. */
	public static Query[] parseAll(String text) {
		return SqlParser.parseAll(text);
	}

	public String getText() {
		return text;
	}

	public String getCommandText() {
		return text;
	}

	public Query getQuery() {
		return this;
	}

	public QueryType getType() {
		return type;
	}

	public QueryType getQueryType() {
		return type;
	}

	public String getKind() {
		return kind;
	}

	public Exception getParseException() {
		return error;
	}

	/** Whether the command was written in braces, { ... }. */
	public boolean isEscaped() {
		return escaped;
	}

	/** The query node of a command that has one, or null. */
	public SelectStatement getStatement() {
		return statement;
	}

	/** The query as the HubSpot translator reads it: this command. */
	public Query getQueryInfo() {
		return this;
	}

	/** Whether the command only reads: a SELECT, EXEC or CALL. */
	public boolean isReadOnly() {
		return type == QueryType.SELECT || type == QueryType.EXEC || type == QueryType.CALL;
	}

	/** This command when it is an EXEC, else null. */
	public Query getExecStatement() {
		return type == QueryType.EXEC ? this : null;
	}

	/** This command when it is a CALL, else null. */
	public Query getCallStatement() {
		return type == QueryType.CALL ? this : null;
	}

	/** The procedure a CALL runs. */
	public String getTargetName() {
		return target == null ? null : target.getFullName();
	}

	public SelectStatement getSelect() {
		return "SELECT".equals(kind) ? statement : null;
	}

	/** The table read by the query, else the table written to. */
	public QualifiedName getTable() {
		return statement != null ? statement.getTable() : target;
	}

	public String getTableName() {
		QualifiedName table = getTable();
		return table == null || table.getName() == null ? "" : table.getName();
	}

	/** The table written to (INSERT, UPDATE, DELETE, CACHE, SELECT INTO, ...) or the procedure run (EXEC). */
	public QualifiedName getTargetTable() {
		return target;
	}

	public ExpressionList<QueryNode> getColumns() {
		return statement != null ? statement.getColumns() : new ExpressionList<>();
	}

	public boolean isSelectAll() {
		return statement != null && statement.isSelectAll();
	}

	public QueryElement getWhereClause() {
		return statement != null ? statement.getWhereClause() : where;
	}

	public ExpressionList<OrderByItem> getOrderBy() {
		return statement != null ? statement.getOrderBy() : new ExpressionList<>();
	}

	public int getLimit() {
		return statement != null ? statement.getLimit() : -1;
	}

	public int getOffset() {
		return statement != null ? statement.getOffset() : 0;
	}

	/** The columns with their values (INSERT, UPDATE SET) or the arguments (EXEC; positional ones unnamed). */
	public ExpressionList<Assignment> getValues() {
		return values;
	}

	public ExpressionList<ValueNode> getParameters() {
		return parameters;
	}

	/** The procedure an EXEC or CALL runs; INSERT, UPDATE or UPSERT for those commands; else null. */
	public String getProcedureName() {
		if ("EXEC".equals(kind)) {
			return target.getFullName();
		}
		return "INSERT".equals(kind) || "UPDATE".equals(kind) || "UPSERT".equals(kind) ? kind : null;
	}

	/** This command when it runs a procedure or writes rows, else null. */
	public Query getTarget() {
		return getProcedureName() != null ? this : null;
	}

	private Query ofKind(String k) {
		return k.equals(kind) ? this : null;
	}

	public Query getUpdategram() {
		return ofKind("UPDATEGRAM");
	}

	public Query getNoQuery() {
		return ofKind("NOQUERY");
	}

	public Query getCache() {
		return ofKind("CACHE");
	}

	public Query getCheckCache() {
		return ofKind("CHECKCACHE");
	}

	public Query getShow() {
		return ofKind("SHOW");
	}

	public Query getGrant() {
		return ofKind("GRANT");
	}

	public Query getRevoke() {
		return ofKind("REVOKE");
	}

	public Query getTruncate() {
		return ofKind("TRUNCATE");
	}

	public Query getReplicate() {
		return ofKind("REPLICATE");
	}

	public Query getKill() {
		return ofKind("KILL");
	}

	public Query getCachedQuery() {
		return ofKind("CACHEDQUERY");
	}

	public Query getUnion() {
		return ofKind("UNION");
	}

	public Query getUpdate() {
		return ofKind("UPDATE");
	}

	public Query getDelete() {
		return ofKind("DELETE");
	}

	public Query getCreateTable() {
		return ofKind("CREATETABLE");
	}

	public Query getDropTable() {
		return ofKind("DROPTABLE");
	}

	public Query getAlterTable() {
		return ofKind("ALTERTABLE");
	}

	public Query getUpsert() {
		return ofKind("UPSERT");
	}

	public Query getExec() {
		return ofKind("EXEC");
	}

	public Query getSelectInto() {
		return ofKind("SELECTINTO");
	}

	public Query getMerge() {
		return ofKind("MERGE");
	}

	/** This command for BEGIN TRAN, COMMIT and ROLLBACK (getKind tells which), else null. */
	public Query getCommit() {
		return "BEGIN".equals(kind) || "COMMIT".equals(kind) || "ROLLBACK".equals(kind) ? this : null;
	}
}
