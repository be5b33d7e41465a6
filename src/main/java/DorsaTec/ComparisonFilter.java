/*
 * Stores a comparison as a left operand, an operator and a right operand, all set once in the
 * constructor and read back through getters.
 */
package DorsaTec;

/**
 * A condition comparing two expressions, such as Email = @p or Id IN (1, 2).
 */
public class ComparisonFilter extends QueryElement {
	private final QueryElement left;
	private final ComparisonOperator operator;
	private final QueryElement right;

	public ComparisonFilter(QueryElement left, ComparisonOperator operator, QueryElement right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public QueryElement getLeft() {
		return left;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public QueryElement getRight() {
		return right;
	}

	@Override
	public String toString() {
		// Each part prints through its own toString, and single spaces separate them.
		return left + " " + operator + " " + right;
	}
}
