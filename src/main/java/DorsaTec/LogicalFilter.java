/*
 * An immutable node that joins two query elements with And or Or.
 */
package DorsaTec;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalFilter extends QueryElement {
	private final QueryElement left;
	private final LogicalOperator operator;
	private final QueryElement right;

	public LogicalFilter(QueryElement left, LogicalOperator operator, QueryElement right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public QueryElement getLeft() {
		return left;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public QueryElement getRight() {
		return right;
	}

	@Override
	public String toString() {
		// The parentheses keep the nesting visible: a And (b Or c) prints "(a And (b Or c))".
		return "(" + left + " " + operator + " " + right + ")";
	}
}
