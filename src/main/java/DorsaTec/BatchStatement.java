package DorsaTec;

/**
 * Several commands sent together, one statement each, run in order.
 */
public class BatchStatement extends BaseStatement {
	private final BaseStatement[] statements;

	public BatchStatement(Database database, BaseStatement[] statements) {
		this.database = database;
		this.statements = statements;
	}

	public BaseStatement[] getStatements() {
		return statements;
	}
}
