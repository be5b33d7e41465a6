package DorsaTec;

/**
 * UPSERT INTO table (columns) VALUES (values): inserts the row or updates it.
 */
public class UpsertStatement extends BaseStatement {
}
