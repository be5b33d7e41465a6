package DorsaTec;

/**
 * BEGIN TRAN, COMMIT or ROLLBACK.
 */
public class CommitStatement extends BaseStatement {
}
