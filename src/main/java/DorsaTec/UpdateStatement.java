package DorsaTec;

/**
 * UPDATE table SET column = value ... WHERE ...
 */
public class UpdateStatement extends BaseStatement {
}
