package DorsaTec;

import java.util.List;

/**
 * Gives a request the values its query's WHERE condition sets, as inputs named by their columns,
 * and the schema-only mode.
 */
public class QueryHook implements RequestHook {
	private final Query query;
	private final int mode;

	/** values: the parameter values, already bound into the query's conditions. */
	public QueryHook(Query query, List<ParamValue> values, int mode) {
		this.query = query;
		this.mode = mode;
	}

	@Override
	public void apply(Notification inputs) throws ProcessingException {
		if (ExecutionMode.isSchemaOnly(mode)) {
			inputs.set("schemaonly", "true");
		}
		if (query != null) {
			addEqualities(query.getWhereClause(), inputs);
		}
	}

	/** Each column = value the rows must all meet becomes the input of the column's name. */
	private static void addEqualities(QueryElement e, Notification inputs) throws ProcessingException {
		if (e instanceof LogicalFilter && ((LogicalFilter) e).getOperator() == LogicalOperator.And) {
			addEqualities(((LogicalFilter) e).getLeft(), inputs);
			addEqualities(((LogicalFilter) e).getRight(), inputs);
		} else if (e instanceof ComparisonFilter) {
			ComparisonFilter c = (ComparisonFilter) e;
			if (c.getOperator() == ComparisonOperator.EQUAL && c.getLeft() instanceof Assignment && c.getRight() instanceof ValueNode) {
				Literal value = ((ValueNode) c.getRight()).getLiteral();
				if (value != null && value.getKind() != LiteralKind.NULL) {
					inputs.set(((Assignment) c.getLeft()).getName(), value.getValue(""));
				}
			}
		}
	}
}
