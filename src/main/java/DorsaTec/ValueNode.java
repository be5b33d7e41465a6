package DorsaTec;

/**
 * A value: a constant, or a parameter (@name; the n-th ? is @n) whose literal is bound later.
 */
public class ValueNode extends QueryNode {
	private Literal literal;

	public ValueNode(String name) {
		super(name);
	}

	public ValueNode(Literal literal) {
		super(literal.getValue("NULL"));
		this.literal = literal;
	}

	public Literal getLiteral() {
		return literal;
	}

	public void setLiteral(Literal literal) {
		this.literal = literal;
	}

	@Override
	public Literal getValue() throws ProcessingException {
		if (literal == null) {
			throw Messages.error("SQLParser", "The parameter {0} has no value.", new Object[] { getName() });
		}
		return literal;
	}
}
