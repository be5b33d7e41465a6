package DorsaTec;

/**
 * The engine behind a connection: how requests will run, and the connection they run on.
 */
public class Driver {
	private final Database database;

	public Driver(Database database) {
		this.database = database;
	}

	/** The table or procedure the request reads; remote when the built-in catalog has it. */
	public QueryPlan getQueryPlan(CommandRequest request) {
		Query query = request.getQuery();
		String target = query.getExecStatement() != null ? query.getProcedureName() : query.getTableName();
		return new QueryPlan(target, TableCatalog.forSchema(database.getSchema()).resolveTable(target) != null);
	}

	public Connection getSession() {
		return database;
	}
}
