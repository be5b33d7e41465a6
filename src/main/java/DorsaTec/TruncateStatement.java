package DorsaTec;

/**
 * TRUNCATE TABLE: deletes every row of a table.
 */
public class TruncateStatement extends BaseStatement {
}
