package DorsaTec;

/**
 * A MERGE command.
 */
public class MergeStatement extends BaseStatement {
}
