/*
 * Runs the provider query, buckets its rows by the values of the GROUP BY expressions, then builds
 * one output row per bucket from the select list. Expressions are found in the provider's column
 * list by kind and case-insensitive name. Each output column's type comes from its first non-null
 * value.
 */
package DorsaTec;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A SELECT with GROUP BY or aggregate functions (COUNT, SUM, MIN, MAX, AVG): the rows of the
 * columns the aggregates read come from the provider, and each group gives one row. COUNT is
 * counted here; the other aggregates are the registered functions of their names.
 */
public class AggregateSelectStatement extends BaseStatement {
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		SelectStatement select = command.getSelect();
		Query source = QueryRewriter.rewrite(command, null, null);
		ExpressionList<QueryNode> read = source.getSelect().getColumns();
		CommandResult rows = executeProvider(source, parameters);
		// Keys are lists of group-by values compared by content, so rows with equal values share a
		// bucket; the linked map keeps groups in first-arrival order.
		Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<List<Object>, List<Object[]>>();
		try {
			while (rows.next()) {
				Object[] row = new Object[read.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getValue(i);
				}
				List<Object> key = new ArrayList<Object>();
				for (QueryNode g : select.getGroupBy()) {
					key.add(row[indexOf(read, g)]);
				}
				groups.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
			}
		} finally {
			// The provider result is closed even when reading or indexOf throws.
			rows.close();
		}
		// With no GROUP BY and no rows, one empty group still yields a single row, so COUNT(*)
		// over nothing returns 0 rather than no row.
		if (groups.isEmpty() && select.getGroupBy().isEmpty()) {
			groups.put(new ArrayList<Object>(), new ArrayList<Object[]>());
		}
		Vector<Notification> columns = new Vector<Notification>();
		Vector<Vector<Object>> result = new Vector<Vector<Object>>();
		for (List<Object[]> group : groups.values()) {
			Vector<Object> out = new Vector<Object>();
			for (QueryNode node : select.getColumns()) {
				out.add(value(node, read, group));
			}
			result.add(out);
		}
		for (int c = 0; c < select.getColumns().size(); c++) {
			QueryNode node = select.getColumns().get(c);
			Object sample = null;
			for (Vector<Object> r : result) {
				if (r.get(c) != null) {
					sample = r.get(c);
					break;
				}
			}
			// A column that is null in every row, or has no rows at all, is typed VARCHAR.
			int type = sample == null ? Types.VARCHAR : new ParamValue("", sample).getType();
			String name = node.getAlias() != null ? node.getAlias() : node instanceof FunctionCall ? "" : node.getName();
			columns.add(VectorRowSource.column(name, type, 4000, false));
		}
		return new VectorRowSource(columns, result);
	}

	private static int indexOf(ExpressionList<QueryNode> read, QueryElement node) throws ProcessingException {
		for (int i = 0; i < read.size(); i++) {
			QueryNode r = read.get(i);
			// Both the node's class and its name must agree, so a function and a column with the
			// same name do not match.
			if (r.getClass() == node.getClass() && r.getName() != null && r.getName().equalsIgnoreCase(((QueryNode) node).getName())) {
				return i;
			}
		}
		throw Messages.error("Query", "The expression {0} is not read by the query.", new Object[] { node });
	}

	private static Object value(QueryNode node, ExpressionList<QueryNode> read, List<Object[]> group) throws Exception {
		if (!(node instanceof FunctionCall)) {
			if (node instanceof ValueNode) {
				return node.getValue().getValue(null);
			}
			// A non-aggregate column takes its value from the group's first row; an empty group
			// gives null.
			return group.isEmpty() ? null : group.get(0)[indexOf(read, node)];
		}
		FunctionCall call = (FunctionCall) node;
		QueryElement argument = call.getElements().isEmpty() ? null : call.getElements().get(0);
		if ("COUNT".equalsIgnoreCase(call.getName())) {
			int count = 0;
			for (Object[] row : group) {
				// With no argument or *, every row counts; otherwise only rows whose argument
				// column is not null, so the values a, null, b count 2.
				if (argument == null || argument instanceof AllColumns || row[indexOf(read, argument)] != null) {
					count++;
				}
			}
			return Integer.valueOf(count);
		}
		FunctionBase function = FunctionRegistry.lookup(call.getName());
		if (function == null || argument == null) {
			throw Messages.error("Query", "The aggregate {0} is not supported.", new Object[] { call.getName() });
		}
		int column = indexOf(read, argument);
		Object[] values = new Object[group.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = group.get(i)[column];
		}
		return function.evaluate(values);
	}
}
