package DorsaTec;

/**
 * CACHE table SELECT ...: copies the rows of a query into the cache.
 */
public class CacheStatement extends BaseStatement {
}
