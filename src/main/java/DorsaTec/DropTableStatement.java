package DorsaTec;

/**
 * DROP TABLE.
 */
public class DropTableStatement extends BaseStatement {
}
