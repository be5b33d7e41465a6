/*
 * The two ways LogicalFilter joins its conditions.
 */
package DorsaTec;

public enum LogicalOperator {
	And, Or
}
