package DorsaTec;

/**
 * A SELECT answered from the cache.
 */
public class CachedQueryStatement extends BaseStatement {
}
