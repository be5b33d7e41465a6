package DorsaTec;

/**
 * The list of values of an IN (...) condition.
 */
public class ValueList extends QueryElement {
	private final ExpressionList<QueryElement> values;

	public ValueList(ExpressionList<QueryElement> values) {
		this.values = values;
	}

	public ExpressionList<QueryElement> getValues() {
		return values;
	}
}
