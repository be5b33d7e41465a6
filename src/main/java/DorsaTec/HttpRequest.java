package DorsaTec;

import java.util.Hashtable;

/**
 * One request of an HttpClient: the variables its operation reads (query, parameters,
 * connection, ...), its session, and the client that collects its records.
 */
public class HttpRequest {
	private final HttpClient client;
	private final Hashtable<String, Object> variables = new Hashtable<String, Object>();
	private final HttpSession session = new HttpSession(this);

	public HttpRequest(HttpClient client) {
		this.client = client;
	}

	public void setVariable(String name, Object value) {
		if (value == null) {
			variables.remove(name);
		} else {
			variables.put(name, value);
		}
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	/** The variables, as the attributes of an operation's context. */
	public Hashtable<String, Object> getVariables() {
		return variables;
	}

	public HttpSession getHttpSession() {
		return session;
	}

	public HttpClient getClient() {
		return client;
	}

	/**
	 * Runs the table script at path. Scripts are run by the script engine; without it a script
	 * cannot be run.
	 */
	public void open(String path) throws HubspotException {
		throw new HubspotException("HttpRequest", Messages.format("The table script {0} cannot be run: no script engine is installed.", new Object[] { path }));
	}
}
