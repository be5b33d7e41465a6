package DorsaTec;

/**
 * ALTER TABLE.
 */
public class AlterTableStatement extends BaseStatement {
}
