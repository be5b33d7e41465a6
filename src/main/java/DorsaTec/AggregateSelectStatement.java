package DorsaTec;

/**
 * A SELECT with GROUP BY or aggregate functions (COUNT, SUM, MIN, MAX, AVG).
 */
public class AggregateSelectStatement extends BaseStatement {
}
