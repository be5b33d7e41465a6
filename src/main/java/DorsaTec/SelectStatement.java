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
	private ExpressionList<ValueNode> parameters = new ExpressionList<>();

	public SelectStatement() {
	}

	/** A query over the given columns (none yet when null). */
	public SelectStatement(ExpressionList<QueryNode> columns) {
		if (columns != null) {
			this.columns = columns;
		}
	}

	/**
	 * A query from the parts of another (the select list, FROM, WHERE as a one-element list,
	 * GROUP BY, HAVING, ORDER BY) with the given row limit and offset.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SelectStatement(ExpressionList columns, TableReference from, TableReference joins, ExpressionList where, ExpressionList groupBy, Object grouping,
			QueryElement having, ExpressionList orderBy, boolean applySecurity, ValueNode limit, ValueNode offset, Object options, ParseFlags flags) throws ProcessingException {
		this.columns = columns;
		this.table = from.getTable();
		this.tableAlias = from.getAlias();
		this.where = where.isEmpty() ? null : (QueryElement) where.get(0);
		this.groupBy = groupBy;
		this.having = having;
		this.orderBy = orderBy;
		this.distinct = Boolean.TRUE.equals(options);
		this.limit = Integer.parseInt(limit.getValue().getValue("-1"));
		this.offset = Integer.parseInt(offset.getValue().getValue("0"));
	}

	public ExpressionList<QueryNode> getColumns() {
		return columns;
	}

	public ExpressionList<QueryNode> getSelectList() {
		return columns;
	}

	public TableReference getFrom() {
		return new TableReference(table, tableAlias);
	}

	/** The joined tables; this engine reads one table, so there are none. */
	public TableReference getJoins() {
		return null;
	}

	/** The WHERE condition as a list of one, or an empty list. */
	public ExpressionList<QueryElement> getWhere() {
		ExpressionList<QueryElement> list = new ExpressionList<>();
		if (where != null) {
			list.add(where);
		}
		return list;
	}

	/** Row-level security is not applied by this engine. */
	public boolean isApplySecurity() {
		return false;
	}

	/** GROUP BY options such as ROLLUP, which the parser doesn't read. */
	public Object getGroupingOptions() {
		return null;
	}

	/** The select options: whether DISTINCT was given. */
	public Object getOptions() {
		return distinct;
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
	public ExpressionList<ValueNode> getParameters() {
		return parameters;
	}

	void setParameters(ExpressionList<ValueNode> parameters) {
		this.parameters = parameters;
	}

	/** Whether the rows of the table must be read into other values: an aggregate query. */
	public boolean requiresRewrite() {
		return isAggregate();
	}

	/** Sets what reads the table's rows for this select list. */
	public void setResolver(ElementVisitor resolver) {
		if (resolver instanceof ResultProcessor) {
			((ResultProcessor) resolver).setSelect(this);
		}
		if (table != null) {
			table.setResolver(resolver);
		}
	}

	/** Whether the columns include *. */
	public boolean isSelectAll() {
		for (QueryNode column : columns) {
			if (column instanceof AllColumns) {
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
			if (column instanceof FunctionCall && AGGREGATES.contains(column.getName().toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/** A SELECT without a table gives one row of its expressions' values; one of a table runs through the provider. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		SelectStatement select = command.getSelect();
		if (StringUtils.isNullOrEmpty(select.getTableName())) {
			return evaluateRow(database, select);
		}
		return executeProvider(command, parameters);
	}

	/** One row of the values of the select list, system functions run through SystemFunction. */
	static VectorRowSource evaluateRow(Database database, SelectStatement select) throws Exception {
		Vector<Notification> columns = new Vector<>();
		Vector<Object> row = new Vector<>();
		for (QueryNode node : select.getColumns()) {
			Object value = node instanceof FunctionCall && SystemFunction.isRegistered(node.getName().toUpperCase())
					? SystemFunction.invoke(database, (FunctionCall) node)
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
