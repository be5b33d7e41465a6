/*
 * Turns SelectStatement and QueryBuilder trees into SQL text by walking them recursively.
 * generateSelect and generate write the clauses, list joins elements with commas and adds aliases,
 * and expression dispatches on each node's type to comparison or literal, or binds through value.
 * A factory comes from forName, getDefault or forDialect and is switched to markers by useMarkers
 * before generating. The marker flag and values list stay set for every later call, so one values
 * list gathers the bound constants of all statements written afterwards, in text order.
 */
package DorsaTec;

import java.util.List;

/**
 * Writes SQL text from parsed queries in one database's dialect: names quoted the dialect's way,
 * constants as SQL constants, and the row limit and offset as the dialect writes them.
 * Parameters keep their names (@name), or become ? markers for a JDBC statement.
 */
public class DialectFactory {
	/**
	 * Fixed at construction from the first dialect, so setOptions changes quoting and schema
	 * handling but never the limit syntax.
	 */
	private final boolean fetchFirst;
	private BaseDialect options;
	/**
	 * When markers is set, parameters become ? markers; when values is also non-null, constants
	 * become markers too, and their values are appended as the text is written.
	 */
	private boolean markers;
	private List<Object> values;

	private DialectFactory(BaseDialect options) {
		this.options = options;
		this.fetchFirst = options instanceof Db2Dialect;
	}

	/** The dialect named Sqlite or DB2, in any case. */
	public static DialectFactory forName(String name) throws DriverException {
		if ("sqlite".equalsIgnoreCase(name)) {
			return new DialectFactory(new SqliteDialect());
		}
		if ("db2".equalsIgnoreCase(name)) {
			return new DialectFactory(new Db2Dialect());
		}
		throw DriverException.create("DialectFactory", "Unknown SQL dialect: {0}.", new Object[] { name });
	}

	/** SQLite, the cache database's dialect. */
	public static DialectFactory getDefault() {
		return new DialectFactory(new SqliteDialect());
	}

	/** The dialect given as a BaseDialect or by name; null gives the default. */
	public static DialectFactory forDialect(Object dialect) throws DriverException {
		if (dialect == null) {
			return getDefault();
		}
		return dialect instanceof BaseDialect ? new DialectFactory((BaseDialect) dialect) : forName(dialect.toString());
	}

	/** The dialect whose quoting and schema support the text follows. */
	public void setOptions(BaseDialect options) {
		this.options = options;
	}

	/** Writes parameters as ? markers, in the order they appear. */
	public DialectFactory useMarkers() {
		markers = true;
		return this;
	}

	/** Writes constants, and parameters given values, as ? markers too, adding their values to values in order. */
	public DialectFactory useMarkers(List<Object> values) {
		this.values = values;
		return useMarkers();
	}

	public String translate(SelectStatement select) throws DriverException {
		return generateSelect(select);
	}

	public String generateSelect(SelectStatement select) throws DriverException {
		StringBuilder sb = new StringBuilder("SELECT ");
		if (select.isDistinct()) {
			sb.append("DISTINCT ");
		}
		list(sb, select.getColumns());
		if (select.getTable() != null) {
			sb.append(" FROM ").append(name(select.getTable()));
			if (select.getTableAlias() != null) {
				sb.append(" AS ").append(options.quote(select.getTableAlias()));
			}
		}
		if (select.getWhereClause() != null) {
			sb.append(" WHERE ");
			expression(sb, select.getWhereClause());
		}
		if (!select.getGroupBy().isEmpty()) {
			sb.append(" GROUP BY ");
			list(sb, select.getGroupBy());
		}
		if (select.getHaving() != null) {
			sb.append(" HAVING ");
			expression(sb, select.getHaving());
		}
		if (!select.getOrderBy().isEmpty()) {
			sb.append(" ORDER BY ");
			list(sb, select.getOrderBy());
		}
		int limit = select.getLimit();
		int offset = select.getOffset();
		// DB2 form: limit 10 and offset 20 give " OFFSET 20 ROWS FETCH FIRST 10 ROWS ONLY"; a
		// negative limit writes no FETCH clause.
		if (fetchFirst) {
			if (offset > 0) {
				sb.append(" OFFSET ").append(offset).append(" ROWS");
			}
			if (limit >= 0) {
				sb.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
			}
		} else if (limit >= 0 || offset > 0) {
			// With no limit but an offset, limit is negative, e.g. " LIMIT -1 OFFSET 5", which
			// SQLite reads as no upper bound.
			sb.append(" LIMIT ").append(limit);
			if (offset > 0) {
				sb.append(" OFFSET ").append(offset);
			}
		}
		return sb.toString();
	}

	/** INSERT INTO table (columns) VALUES (values). */
	public String generate(QueryBuilder builder) throws DriverException {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Assignment a : builder.getValues()) {
			if (columns.length() > 0) {
				columns.append(", ");
				values.append(", ");
			}
			columns.append(options.quote(a.getName()));
			expression(values, a.getExpression());
		}
		return "INSERT INTO " + name(builder.getTable()) + " (" + columns + ") VALUES (" + values + ")";
	}

	private String name(QualifiedName name) {
		// Without schema support, only the table name is written; otherwise each non-null part of
		// catalog, schema and name is quoted and joined with dots.
		if (!options.supportsSchemas()) {
			return options.quote(name.getName());
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { name.getCatalog(), name.getSchema(), name.getName() }) {
			if (part != null) {
				sb.append(sb.length() > 0 ? "." : "").append(options.quote(part));
			}
		}
		return sb.toString();
	}

	private void list(StringBuilder sb, List<? extends QueryElement> elements) throws DriverException {
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			QueryElement e = elements.get(i);
			expression(sb, e);
			// Order items take no alias, since ORDER BY entries cannot be renamed.
			if (e instanceof QueryNode && !(e instanceof OrderByItem) && ((QueryNode) e).getAlias() != null) {
				sb.append(" AS ").append(options.quote(((QueryNode) e).getAlias()));
			}
		}
	}

	private void expression(StringBuilder sb, QueryElement e) throws DriverException {
		if (e instanceof AllColumns) {
			String table = ((AllColumns) e).getTable();
			sb.append(table == null ? "*" : options.quote(table) + ".*");
		} else if (e instanceof ValueNode) {
			Literal literal = ((ValueNode) e).getLiteral();
			// A value node without a literal is a parameter, written as ? in marker mode or else
			// by its own name.
			if (literal == null) {
				sb.append(markers ? "?" : ((ValueNode) e).getName());
			} else if (values != null) {
				sb.append('?');
				values.add(value(literal));
			} else {
				literal(sb, literal);
			}
		} else if (e instanceof FunctionCall) {
			sb.append(((FunctionCall) e).getName()).append('(');
			list(sb, ((FunctionCall) e).getElements());
			sb.append(')');
		} else if (e instanceof Assignment) {
			sb.append(options.quote(((Assignment) e).getName()));
		} else if (e instanceof OrderByItem) {
			expression(sb, ((OrderByItem) e).getColumn());
			if (((OrderByItem) e).isDescending()) {
				sb.append(" DESC");
			}
		} else if (e instanceof ValueList) {
			sb.append('(');
			list(sb, ((ValueList) e).getValues());
			sb.append(')');
		} else if (e instanceof LogicalFilter) {
			LogicalFilter f = (LogicalFilter) e;
			sb.append('(');
			expression(sb, f.getLeft());
			sb.append(f.getOperator() == LogicalOperator.And ? " AND " : " OR ");
			expression(sb, f.getRight());
			sb.append(')');
		} else if (e instanceof ComparisonFilter) {
			comparison(sb, (ComparisonFilter) e);
		} else {
			throw DriverException.create("DialectFactory", "The expression {0} cannot be written as SQL.", new Object[] { e });
		}
	}

	private void comparison(StringBuilder sb, ComparisonFilter f) throws DriverException {
		expression(sb, f.getLeft());
		switch (f.getOperator()) {
		case IS:
			sb.append(" IS NULL");
			return;
		case IS_NOT:
			sb.append(" IS NOT NULL");
			return;
		case CONTAINS:
			// Builds the pattern with the || concatenation operator, so x CONTAINS y becomes x
			// LIKE '%' || y || '%'.
			sb.append(" LIKE '%' || ");
			expression(sb, f.getRight());
			sb.append(" || '%'");
			return;
		default:
		}
		// Indexed by the operator's ordinal, so the entries must follow the declaration order of
		// the operator constants.
		String[] ops = { "=", "<>", ">", ">=", "<", "<=", "LIKE", "NOT LIKE", "IN", "NOT IN" };
		sb.append(' ').append(ops[f.getOperator().ordinal()]).append(' ');
		expression(sb, f.getRight());
	}

	/** A constant's value to bind: a number, 1 or 0 for a boolean, else its text (null for NULL). */
	private static Object value(Literal literal) {
		String text = literal.getValue(null);
		switch (literal.getKind()) {
		case NUMBER:
			// Up to 18 digits always fits in a long, e.g. "123" binds as 123L, while "1.5" or
			// longer digit runs bind as a Double.
			return text.matches("-?\\d{1,18}") ? (Object) Long.valueOf(text) : Double.valueOf(text);
		case BOOLEAN:
			return "true".equalsIgnoreCase(text) ? 1 : 0;
		default:
			return text;
		}
	}

	private static void literal(StringBuilder sb, Literal literal) {
		switch (literal.getKind()) {
		case NULL:
			sb.append("NULL");
			break;
		case NUMBER:
			sb.append(literal.getValue(""));
			break;
		case BOOLEAN:
			// Booleans are written as 1 or 0, matching the values value binds for them.
			sb.append("true".equalsIgnoreCase(literal.getValue("")) ? "1" : "0");
			break;
		default:
			// Single quotes inside the text are doubled, so O'Brien becomes 'O''Brien'.
			sb.append('\'').append(literal.getValue("").replace("'", "''")).append('\'');
		}
	}
}
