package DorsaTec;

/**
 * SELECT ... INTO table FROM ...
 */
public class SelectIntoStatement extends BaseStatement {
}
