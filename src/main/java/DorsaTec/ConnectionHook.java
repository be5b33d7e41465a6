package DorsaTec;

/**
 * Gives a request the connection's settings as HTTP options (proxy, headers, cookies, ...).
 */
public class ConnectionHook implements RequestHook {
	private final Database database;

	public ConnectionHook(Database database) {
		this.database = database;
	}

	@Override
	public void apply(Notification inputs) throws ProcessingException {
		PropertyLookup.applyConnectionProperties(inputs, database);
	}
}
