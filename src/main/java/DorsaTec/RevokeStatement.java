package DorsaTec;

/**
 * A REVOKE command.
 */
public class RevokeStatement extends BaseStatement {
}
