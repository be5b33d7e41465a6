package DorsaTec;

/**
 * A function call: the function's name and its arguments.
 */
public class FunctionCall extends QueryNode {
	private final ExpressionList<QueryElement> elements;

	public FunctionCall(String name, ExpressionList<QueryElement> elements) {
		super(name);
		this.elements = elements;
	}

	public ExpressionList<QueryElement> getElements() {
		return elements;
	}

	public ExpressionList<QueryElement> getChildren() {
		return elements;
	}
}
