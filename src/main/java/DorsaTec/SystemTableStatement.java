package DorsaTec;

/**
 * A SELECT from a sys_ system table.
 */
public class SystemTableStatement extends BaseStatement {
}
