package DorsaTec;

/**
 * CREATE TABLE.
 */
public class CreateTableStatement extends BaseStatement {
}
