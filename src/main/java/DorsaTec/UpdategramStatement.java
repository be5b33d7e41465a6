package DorsaTec;

/**
 * An XML updategram that inserts, updates or deletes rows.
 */
public class UpdategramStatement extends BaseStatement {
}
