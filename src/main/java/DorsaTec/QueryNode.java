package DorsaTec;

/**
 * A named node that can stand in a select list, with an optional alias.
 */
public abstract class QueryNode extends QueryElement {
	private final String name;
	private String alias;

	protected QueryNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Whether s is this node's name or alias, in any case. */
	public boolean matches(String s) {
		return s != null && (s.equalsIgnoreCase(name) || s.equalsIgnoreCase(alias));
	}

	@Override
	public String toString() {
		return name;
	}
}
