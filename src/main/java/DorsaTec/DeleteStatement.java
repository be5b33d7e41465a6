package DorsaTec;

/**
 * DELETE FROM table WHERE ...
 */
public class DeleteStatement extends BaseStatement {
}
