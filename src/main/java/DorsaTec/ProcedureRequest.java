package DorsaTec;

/**
 * Runs a table or procedure of the built-in catalog: the operation that reads it, with the
 * request's headers as inputs and its variables as attributes; records go to the client's
 * collector. A failure that may pass on another try is thrown as a RetryableException.
 */
public class ProcedureRequest {
	private String location;
	private String table;
	private String name;

	public ProcedureRequest(Object parent) {
	}

	/** location: the folder of the connection's files; table: the name asked for; name: the catalog's name for it. */
	public void configure(String location, String table, String name, Object a, Object b) {
		this.location = location;
		this.table = table;
		this.name = name;
	}

	public void execute(HttpSession session) throws HubspotException {
		execute(session, session.getRequest().getClient().getCollector());
	}

	/** Runs the operation; each record goes to handler. */
	public void execute(HttpSession session, ActionResultHandler handler) throws HubspotException {
		HttpRequest request = session.getRequest();
		Notification inputs = request.getClient().buildInputs();
		inputs.set("tablename", name);
		ActionParams params = new ActionParams(new Notification(), new java.util.Hashtable<String, Object>(request.getVariables()), null, null);
		try {
			params.execute(new HubSpotSelectExecutor(), inputs, handler);
		} catch (ProcessingException e) {
			if (e.getCause() instanceof RetryableException) {
				throw (RetryableException) e.getCause();
			}
			throw e;
		}
	}
}
