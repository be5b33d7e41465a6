package DorsaTec;

/**
 * A node of a parsed SQL command: a column, value, function call or condition.
 */
public abstract class QueryElement {
	/** The constant value of this node; only values have one. */
	public Literal getValue() throws ProcessingException {
		throw Messages.error("SQLParser", "The expression {0} has no constant value.", new Object[] { toString() });
	}
}
