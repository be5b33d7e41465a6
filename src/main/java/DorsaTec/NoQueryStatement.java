package DorsaTec;

/**
 * A SET or USE command, which reads no rows.
 */
public class NoQueryStatement extends BaseStatement {
}
