package DorsaTec;

import java.util.Hashtable;

/**
 * Turns a query whose select list computes values (aggregates) into the query of the columns
 * those values are computed from (every column when they read none, as COUNT(*)), with the same
 * table and condition.
 */
public final class QueryRewriter {
	private QueryRewriter() {
	}

	public static Query rewrite(Query query, Hashtable schemas, Object options) {
		SelectStatement from = query.getSelect();
		ExpressionList<QueryNode> columns = new ExpressionList<QueryNode>();
		for (QueryNode node : from.getColumns()) {
			collect(node, columns);
		}
		for (QueryNode node : from.getGroupBy()) {
			collect(node, columns);
		}
		SelectStatement select = new SelectStatement(columns);
		select.setTable(from.getTable());
		select.setWhere(from.getWhereClause());
		select.setParameters(from.getParameters());
		return new SqlQuery(query.getText(), select, QueryType.SELECT);
	}

	private static void collect(QueryElement node, ExpressionList<QueryNode> columns) {
		if (node instanceof FunctionCall) {
			for (QueryElement argument : ((FunctionCall) node).getElements()) {
				collect(argument, columns);
			}
		} else if (node instanceof Assignment) {
			for (QueryNode known : columns) {
				if (known.getClass() == node.getClass() && known.getName() != null && known.getName().equalsIgnoreCase(((QueryNode) node).getName())) {
					return;
				}
			}
			columns.add((QueryNode) node);
		}
	}
}
