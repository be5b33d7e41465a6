package DorsaTec;

/**
 * The list of values of an IN (...) condition.
 */
public class SingleValue extends QueryElement {
	private final ExpressionList<QueryElement> values;

	public SingleValue(ExpressionList<QueryElement> values) {
		this.values = values;
	}

	public ExpressionList<QueryElement> getValues() {
		return values;
	}
}
