package DorsaTec;

/**
 * KILL: stops a running command.
 */
public class KillStatement extends BaseStatement {
}
