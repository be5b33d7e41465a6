package DorsaTec;

/**
 * A parsed SQL command as TDS commands and the provider read it; every command the parser makes
 * is one.
 */
public class SqlQuery extends Query {
	public SqlQuery(String text, SelectStatement statement, QueryType type) {
		super(text, statement, type);
	}

	/** The command of text; a parse error is thrown. */
	public static SqlQuery parse(String text, ParseFlags flags) throws DbException {
		SqlQuery query = create(text);
		if (query.getParseException() != null) {
			throw new DbException(16, query.getParseException().getMessage());
		}
		return query;
	}

	/** The command of text, carrying its parse error if it has one. */
	public static SqlQuery create(String text) {
		return (SqlQuery) Query.parse(text);
	}

	/** The parse options that text is read with by default. */
	public static ParseFlags defaults() {
		return ParseFlags.DEFAULT;
	}

	/** The table the command reads or writes. */
	public SqlQuery getTableRef() {
		return this;
	}

	public QualifiedName getName() {
		return getTable() != null ? getTable() : getTargetTable();
	}

	/** The parse tree that holds the command's parameters. */
	public Query getParsed() {
		return this;
	}

	/** The WHERE condition, or null. */
	public QueryElement getFilterList() {
		return getWhereClause();
	}

	/** The ORDER BY entries, or null when there are none. */
	public ExpressionList<OrderByItem> getOrderList() {
		return getOrderBy().isEmpty() ? null : getOrderBy();
	}

	/** The query whose rows the command returns, or null for a command that returns none. */
	public SelectStatement getResult() {
		return getStatement();
	}
}
