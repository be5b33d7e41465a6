package DorsaTec;

/**
 * State shared while one command is parsed: the parameters met so far, in order.
 */
public class ParseContext {
	private final ExpressionList<ValueNode> parameters = new ExpressionList<>();
	private int positional;

	public ExpressionList<ValueNode> getParameters() {
		return parameters;
	}

	/** The parameter for a token: @name keeps its name, the n-th ? is named @n. */
	public ScalarValue addParameter(Token t) {
		ScalarValue p = new ScalarValue(t.value.equals("?") ? "@" + (++positional) : t.text);
		parameters.add(p);
		return p;
	}
}
