package DorsaTec;

/**
 * A GRANT command.
 */
public class GrantStatement extends BaseStatement {
}
