package DorsaTec;

/**
 * A function call: the function's name and its arguments.
 */
public class Arguments extends QueryNode {
	private final ExpressionList<QueryElement> elements;

	public Arguments(String name, ExpressionList<QueryElement> elements) {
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
