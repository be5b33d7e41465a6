package DorsaTec;

/**
 * A SHOW command.
 */
public class ShowStatement extends BaseStatement {
}
