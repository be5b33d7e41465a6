package DorsaTec;

/**
 * A SELECT from the virtual table dual.
 */
public class DualTableStatement extends BaseStatement {
}
