package DorsaTec;

import java.sql.Types;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A SELECT: the parsed query (columns, table, conditions, order, limit and parameters) and the
 * statement that runs it.
 */
public class SelectStatement extends BaseStatement {
	private static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "MIN", "MAX", "AVG");

	private ExpressionList<QueryNode> columns = new ExpressionList<>();
	private QualifiedName table;
	private String tableAlias;
	private boolean distinct;
	private QueryElement where;
	private ExpressionList<QueryNode> groupBy = new ExpressionList<>();
	private QueryElement having;
	private ExpressionList<OrderByItem> orderBy = new ExpressionList<>();
	private int limit = -1;
	private int offset;
	private ExpressionList<Identifier> parameters = new ExpressionList<>();

	public SelectStatement() {
	}

	/** A query over the given columns (none yet when null). */
	public SelectStatement(ExpressionList<QueryNode> columns) {
		if (columns != null) {
			this.columns = columns;
		}
	}

	public ExpressionList<QueryNode> getColumns() {
		return columns;
	}

	public void setColumns(ExpressionList<QueryNode> columns) {
		this.columns = columns;
	}

	/** The table after FROM, or null. */
	public QualifiedName getTable() {
		return table;
	}

	public void setTable(QualifiedName table) {
		this.table = table;
	}

	/** The table's name, "" without FROM. */
	public String getTableName() {
		return table == null || table.getName() == null ? "" : table.getName();
	}

	public void setTableName(String name) {
		this.table = new QualifiedName(name);
	}

	public String getTableAlias() {
		return tableAlias;
	}

	void setTableAlias(String alias) {
		this.tableAlias = alias;
	}

	public boolean isDistinct() {
		return distinct;
	}

	void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** The WHERE condition, or null. */
	public QueryElement getWhereClause() {
		return where;
	}

	public void setWhere(QueryElement where) {
		this.where = where;
	}

	public ExpressionList<QueryNode> getGroupBy() {
		return groupBy;
	}

	public QueryElement getHaving() {
		return having;
	}

	void setHaving(QueryElement having) {
		this.having = having;
	}

	public ExpressionList<OrderByItem> getOrderBy() {
		return orderBy;
	}

	/** The most rows to return, -1 for all. */
	public int getLimit() {
		return limit;
	}

	void setLimit(int limit) {
		this.limit = limit;
	}

	/** The rows to skip first. */
	public int getOffset() {
		return offset;
	}

	void setOffset(int offset) {
		this.offset = offset;
	}

	/** The parameters of the query, in the order they appear. */
	public ExpressionList<Identifier> getParameters() {
		return parameters;
	}

	void setParameters(ExpressionList<Identifier> parameters) {
		this.parameters = parameters;
	}

	/** Whether the columns include *. */
	public boolean isSelectAll() {
		for (QueryNode column : columns) {
			if (column instanceof QueryOrder) {
				return true;
			}
		}
		return false;
	}

	/** Whether the query groups rows: GROUP BY, or COUNT, SUM, MIN, MAX or AVG among the columns. */
	public boolean isAggregate() {
		if (!groupBy.isEmpty()) {
			return true;
		}
		for (QueryNode column : columns) {
			if (column instanceof Arguments && AGGREGATES.contains(column.getName().toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/** A SELECT without a table gives one row of its expressions' values. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		SelectStatement select = command.getSelect();
		if (StringUtils.isNullOrEmpty(select.getTableName())) {
			return evaluateRow(database, select);
		}
		return super.execute(parameters);
	}

	/** One row of the values of the select list, system functions run through SystemFunction. */
	static VectorRowSource evaluateRow(Database database, SelectStatement select) throws Exception {
		Vector<Notification> columns = new Vector<>();
		Vector<Object> row = new Vector<>();
		for (QueryNode node : select.getColumns()) {
			Object value = node instanceof Arguments && SystemFunction.isRegistered(node.getName().toUpperCase())
					? SystemFunction.invoke(database, (Arguments) node)
					: DocumentEvaluator.compile(database, database.getRoot(), null, node, "", null, null).evaluate(null);
			int type = value == null ? Types.VARCHAR : new ParamValue("", value).getType();
			int size = value instanceof String ? Math.max(((String) value).length(), 1) : 4000;
			columns.add(VectorRowSource.column(node.getAlias() == null ? "" : node.getAlias(), type, size, false));
			row.add(value);
		}
		Vector<Vector<Object>> rows = new Vector<>();
		rows.add(row);
		return new VectorRowSource(columns, rows);
	}
}
