package DorsaTec;

/**
 * A command passed on as written: a {...} escape or a procedure call text.
 */
public class PassthroughStatement extends BaseStatement {
}
