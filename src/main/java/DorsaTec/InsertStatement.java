package DorsaTec;

/**
 * INSERT INTO table (columns) VALUES (values).
 */
public class InsertStatement extends BaseStatement {
}
