package DorsaTec;

/**
 * EXEC procedure @name = value, ...
 */
public class ExecStatement extends BaseStatement {
}
