package DorsaTec;

import java.util.List;

/**
 * Gives a request the query it serves: its text and its parameter values.
 */
public class QueryHook implements RequestHook {
	private final Query query;
	private final List<ParamValue> values;
	private final int mode;

	public QueryHook(Query query, List<ParamValue> values, int mode) {
		this.query = query;
		this.values = values;
		this.mode = mode;
	}

	@Override
	public void apply(Notification inputs) throws ParseException2 {
		if (query != null && query.getText() != null) {
			inputs.set("sql", PropertyLookup.resolveParameters(query.getText(), values));
		}
		if (ExecutionMode.isSchemaOnly(mode)) {
			inputs.set("schemaonly", "true");
		}
	}
}
