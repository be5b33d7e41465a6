package DorsaTec;

/**
 * A command sent on to the data source as written (setting QueryPassthrough).
 */
public class QueryPassthroughStatement extends BaseStatement {
}
