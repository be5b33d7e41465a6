package DorsaTec;

/**
 * REPLICATE table [SELECT ...]: copies a table into the cache.
 */
public class ReplicateStatement extends BaseStatement {
}
