package DorsaTec;

/** Checks that an op has what it needs before it reaches its table. */
public final class ConnectionSetup {
	private ConnectionSetup() {
	}

	/** An op can only run on a connection. */
	public static void setupTableContext(Database connection, TableDefinition table) throws ProcessingException {
		if (connection == null)
			throw ErrorFactory.create("Connection", "No connection is open{0}.", new Object[] { table == null ? "" : " for " + table.getName() });
	}
}
