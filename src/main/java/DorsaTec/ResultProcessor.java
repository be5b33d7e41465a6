package DorsaTec;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the rows of a table for a query: the columns of its select list with their definitions,
 * each row's values in the columns' types, and whether a row meets the query's WHERE condition
 * (for the conditions the request could not send to the source).
 */
public class ResultProcessor implements ElementVisitor {
	/** An output column: its name, its definition (null for a constant or a call), its constant and its function call. */
	static class Column {
		final String name;
		final PropertyDefinition definition;
		final Literal constant;
		QueryNode call;

		Column(String name, PropertyDefinition definition, Literal constant) {
			this.name = name;
			this.definition = definition;
			this.constant = constant;
		}

		Column(String name, QueryNode call) {
			this(name, null, null);
			this.call = call;
		}

		int sqlType() {
			if (definition != null) {
				return definition.getDataType();
			}
			if (call != null) {
				return FunctionRegistry.lookup(call.getName()).getSqlType();
			}
			return constant == null ? Types.VARCHAR : new ScalarValue(constant).getDataType() == Types.NULL ? Types.VARCHAR : new ScalarValue(constant).getDataType();
		}
	}

	protected final Database database;
	protected final Context context;
	protected final String table;
	protected final Hashtable schemas;
	private SelectStatement select;

	public ResultProcessor(Database database, Context context, String catalog, String schema, String table, Hashtable schemas) {
		this.database = database;
		this.context = context;
		this.table = table;
		this.schemas = schemas;
	}

	/** Takes the select list the rows are read for. */
	public void setSelect(SelectStatement select) {
		this.select = select;
	}

	/** The table's columns, none when they are not known. */
	public PropertyMap getSchema() {
		Object map = schemas == null || table == null ? null : schemas.get(table.toLowerCase());
		return map instanceof PropertyMap ? (PropertyMap) map : new PropertyMap(new Property[0]);
	}

	/** The output columns: those of the select list, every column of the table for * or no list. */
	List<Column> columns() throws ProcessingException {
		PropertyMap map = getSchema();
		List<Column> columns = new ArrayList<Column>();
		if (select == null || select.getColumns().isEmpty()) {
			for (PropertyDefinition p : map.getProperties()) {
				columns.add(new Column(p.getName(), p, null));
			}
			return columns;
		}
		for (QueryNode node : select.getColumns()) {
			if (node instanceof AllColumns) {
				for (PropertyDefinition p : map.getProperties()) {
					columns.add(new Column(p.getName(), p, null));
				}
			} else if (node instanceof ValueNode) {
				Literal literal = ((ValueNode) node).getValue();
				columns.add(new Column(node.getAlias() == null ? "" : node.getAlias(), null, literal));
			} else if (isCall(node, map)) {
				columns.add(new Column(node.getAlias() == null ? "" : node.getAlias(), node));
			} else if (node instanceof Assignment) {
				PropertyDefinition p = find(map, node.getName());
				columns.add(new Column(node.getAlias() == null ? p.getName() : node.getAlias(), p, null));
			} else {
				throw Messages.error("Query", "The expression {0} cannot be read from the table {1}.", new Object[] { node.getName(), table });
			}
		}
		return columns;
	}

	private PropertyDefinition find(PropertyMap map, String name) throws ProcessingException {
		try {
			return map.getProperty(name);
		} catch (ProcessingException e) {
			throw Messages.error("Query", "Invalid column name '{0}'.", new Object[] { name });
		}
	}

	/** A call of a registered function: name(...), or a name without parentheses that is no column of the table. */
	static boolean isCall(QueryNode node, PropertyMap map) {
		if (!(node instanceof FunctionCall || node instanceof Assignment) || FunctionRegistry.lookup(node.getName()) == null) {
			return false;
		}
		for (PropertyDefinition p : node instanceof Assignment ? map.getProperties() : new PropertyDefinition[0]) {
			if (p.getName().equalsIgnoreCase(node.getName())) {
				return false;
			}
		}
		return true;
	}

	/** The values of the table's columns that an expression reads, by name in any case. */
	private void bind(QueryElement e, Notification row, Map<String, Object> values) throws ProcessingException {
		if (e instanceof FunctionCall) {
			for (QueryElement argument : ((FunctionCall) e).getElements()) {
				bind(argument, row, values);
			}
		} else if (e instanceof Assignment && !isCall((QueryNode) e, getSchema())) {
			values.put(((Assignment) e).getName(), operand(e, row));
		}
	}

	/** The value of a column in a row, in the column's type; null when the row has none. */
	Object value(Column column, Notification row) throws Exception {
		if (column.call != null) {
			Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			bind(column.call, row, values);
			return DocumentEvaluator.compile(database, database == null ? null : database.getRoot(), null, column.call, "", null, null).evaluate(values);
		}
		if (column.definition == null) {
			return column.constant == null ? null : column.constant.getValue(null);
		}
		return convert(row.getString(column.definition.getName()), column.definition.getDataType());
	}

	/** Text of the source in a java.sql.Types type; dates come as milliseconds since 1970. */
	static Object convert(String text, int sqlType) throws ProcessingException {
		if (text == null || (text.isEmpty() && sqlType != Types.VARCHAR)) {
			return null;
		}
		try {
			switch (sqlType) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return Integer.valueOf(text.trim());
			case Types.BIGINT:
				return Long.valueOf(text.trim());
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return Double.valueOf(text.trim());
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(text.trim());
			case Types.BOOLEAN:
			case Types.BIT:
				return Boolean.valueOf(StringUtils.toBoolean(text, false));
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				if (StringUtils.isNumber(text)) {
					return new Timestamp(Long.parseLong(text.trim()));
				}
				return new Timestamp(DateTime.parse(text).getTimeInMillis());
			default:
				return text;
			}
		} catch (NumberFormatException e) {
			throw Messages.error("Query", "The value '{0}' is not of the column's type.", new Object[] { text });
		}
	}

	/** Whether the row meets the query's WHERE condition; true without one. */
	boolean matches(Notification row) throws ProcessingException {
		Query query = context == null ? null : context.getQuery();
		QueryElement where = query == null ? null : query.getWhereClause();
		return where == null || Boolean.TRUE.equals(test(where, row));
	}

	/** TRUE, FALSE or null (unknown, for NULL values) for a condition over a row. */
	private Boolean test(QueryElement e, Notification row) throws ProcessingException {
		if (e instanceof LogicalFilter) {
			LogicalFilter f = (LogicalFilter) e;
			Boolean l = test(f.getLeft(), row);
			Boolean r = test(f.getRight(), row);
			if (f.getOperator() == LogicalOperator.And) {
				if (Boolean.FALSE.equals(l) || Boolean.FALSE.equals(r)) return Boolean.FALSE;
				return l == null || r == null ? null : Boolean.TRUE;
			}
			if (Boolean.TRUE.equals(l) || Boolean.TRUE.equals(r)) return Boolean.TRUE;
			return l == null || r == null ? null : Boolean.FALSE;
		}
		ComparisonFilter c = (ComparisonFilter) e;
		if (c.getLeft() instanceof Assignment && row.getValueCount(((Assignment) c.getLeft()).getName()) == 0) {
			// The rows do not hold this column (an input such as SearchTerms): the source applied it.
			return Boolean.TRUE;
		}
		Object left = operand(c.getLeft(), row);
		switch (c.getOperator()) {
		case IS:
			return Boolean.valueOf(left == null);
		case IS_NOT:
			return Boolean.valueOf(left != null);
		case IN:
		case NOT_IN:
			if (left == null) return null;
			boolean found = false;
			for (QueryElement item : ((ValueList) c.getRight()).getValues()) {
				Object v = operand(item, row);
				if (v != null && compare(left, v) == 0) found = true;
			}
			return Boolean.valueOf(found == (c.getOperator() == ComparisonOperator.IN));
		default:
			break;
		}
		Object right = operand(c.getRight(), row);
		if (left == null || right == null) return null;
		switch (c.getOperator()) {
		case EQUAL: return Boolean.valueOf(compare(left, right) == 0);
		case NOT_EQUAL: return Boolean.valueOf(compare(left, right) != 0);
		case BIGGER: return Boolean.valueOf(compare(left, right) > 0);
		case BIGGER_EQUAL: return Boolean.valueOf(compare(left, right) >= 0);
		case SMALLER: return Boolean.valueOf(compare(left, right) < 0);
		case SMALLER_EQUAL: return Boolean.valueOf(compare(left, right) <= 0);
		case LIKE:
		case NOT_LIKE:
			boolean like = text(left).toLowerCase().matches(likePattern(text(right).toLowerCase()));
			return Boolean.valueOf(like == (c.getOperator() == ComparisonOperator.LIKE));
		case CONTAINS:
			return Boolean.valueOf(text(left).toLowerCase().contains(text(right).toLowerCase()));
		default:
			throw Messages.error("Query", "The operator {0} cannot be used here.", new Object[] { c.getOperator() });
		}
	}

	/** The ORDER BY entries of the query, none without one. */
	ExpressionList<OrderByItem> getOrderBy() {
		Query query = context == null ? null : context.getQuery();
		return query == null || query.getSelect() == null ? new ExpressionList<OrderByItem>() : query.getOrderBy();
	}

	/** Orders two rows by the ORDER BY entries; NULL comes first, DESC reverses an entry. */
	int compareRows(Notification a, Notification b) throws ProcessingException {
		for (OrderByItem item : getOrderBy()) {
			Object x = operand(item.getColumn(), a);
			Object y = operand(item.getColumn(), b);
			int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
			if (c != 0) {
				return item.isDescending() ? -c : c;
			}
		}
		return 0;
	}

	private Object operand(QueryElement e, Notification row) throws ProcessingException {
		if (e instanceof Assignment) {
			PropertyDefinition p = find(getSchema(), ((Assignment) e).getName());
			return convert(row.getString(p.getName()), p.getDataType());
		}
		return e.getValue().getValue(null);
	}

	private static String text(Object o) {
		return o instanceof java.util.Date ? String.valueOf(((java.util.Date) o).getTime()) : o.toString();
	}

	/** Numbers by value, dates by time, other values as text ignoring case. */
	static int compare(Object a, Object b) {
		if (a instanceof java.util.Date && !(b instanceof java.util.Date)) {
			b = toDate(b);
		} else if (b instanceof java.util.Date && !(a instanceof java.util.Date)) {
			a = toDate(a);
		}
		BigDecimal x = number(a);
		BigDecimal y = number(b);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		return text(a).compareToIgnoreCase(text(b));
	}

	/** Date text as a time; numbers and other text stay as they are. */
	private static Object toDate(Object o) {
		if (StringUtils.isNumber(o.toString())) {
			return o;
		}
		try {
			return new Timestamp(DateTime.parse(o.toString()).getTimeInMillis());
		} catch (ProcessingException e) {
			return o;
		}
	}

	private static BigDecimal number(Object o) {
		if (o instanceof java.util.Date) {
			return BigDecimal.valueOf(((java.util.Date) o).getTime());
		}
		if (o instanceof Boolean) {
			return ((Boolean) o) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		String s = o.toString().trim();
		if (StringUtils.isNumber(s)) {
			return new BigDecimal(s);
		}
		return null;
	}

	private static String likePattern(String like) {
		StringBuilder sb = new StringBuilder();
		for (char ch : like.toCharArray()) {
			if (ch == '%') sb.append(".*");
			else if (ch == '_') sb.append('.');
			else sb.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		return sb.toString();
	}

	/** A query of every column of map, or of its key columns only. */
	public static Query fromSchema(PropertyMap map, String table, boolean keysOnly) {
		return fromSchemaForTable(map, table, keysOnly, new QualifiedName(table));
	}

	public static Query fromSchemaForTable(PropertyMap map, String table, boolean keysOnly, QualifiedName name) {
		ExpressionList<QueryNode> columns = new ExpressionList<QueryNode>();
		if (map != null) {
			for (PropertyDefinition p : map.getProperties()) {
				if (!keysOnly || p.isKey()) {
					columns.add(new PropertyReference(p.getName()));
				}
			}
		}
		SelectStatement select = new SelectStatement(columns);
		select.setTable(name == null ? new QualifiedName(table) : name);
		return new Query(null, select, QueryType.SELECT);
	}

	/** A query of the columns a row holds. */
	public static Query fromNotification(Notification row, String table) {
		ExpressionList<QueryNode> columns = new ExpressionList<QueryNode>();
		for (String key : row.getKeys()) {
			if (!key.startsWith("@")) {
				columns.add(new PropertyReference(key));
			}
		}
		SelectStatement select = new SelectStatement(columns);
		select.setTable(new QualifiedName(table));
		return new Query(null, select, QueryType.SELECT);
	}
}
