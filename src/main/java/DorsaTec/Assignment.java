package DorsaTec;

/**
 * A column name with the value given to it (INSERT values, UPDATE SET, EXEC arguments).
 */
public class Assignment extends QueryNode {
	private final QueryElement expression;

	public Assignment(String name, QueryElement expression) {
		super(name);
		this.expression = expression;
	}

	/** The value given to the column, or null for a plain column reference. */
	public QueryElement getExpression() {
		return expression;
	}
}
