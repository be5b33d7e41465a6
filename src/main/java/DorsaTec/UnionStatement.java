package DorsaTec;

/**
 * SELECT ... UNION SELECT ...
 */
public class UnionStatement extends BaseStatement {
}
