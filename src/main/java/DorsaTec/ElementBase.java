package DorsaTec;

/**
 * An element of a parse tree, with its name and the context it was parsed in.
 */
public abstract class ElementBase {
	protected ParseContext context;
	protected String name;
	protected QualifiedName qualifiedName;

	public ElementBase(ParseContext context) {
		this.context = context;
	}

	@Override
	public abstract Object clone();

	/** Copies the context, name and qualified name of e. */
	protected void copyFrom(ElementBase e) {
		this.context = e.context;
		this.name = e.name;
		this.qualifiedName = e.qualifiedName;
	}

	/** The nodes directly under this element; none unless the element holds some. */
	public Iterable<QueryNode> getChildren() {
		return new ExpressionList<QueryNode>();
	}

	public abstract void accept(ElementVisitor visitor) throws Exception;
}
