package DorsaTec;

import java.util.Hashtable;

/**
 * One request of an HttpClient: the variables its operation reads (query, parameters,
 * connection, ...), its session, and the client that collects its records. Table scripts call the
 * program's ops by their class names: HubSpotSelectExecutor, HubspotListColumns, ApiRequest.
 */
public class HttpRequest {
	private final HttpClient client;
	private final Hashtable<String, Object> variables = new Hashtable<String, Object>();
	private final HttpSession session = new HttpSession(this);

	static {
		// The program's ops, for table scripts: a new op object for each call.
		ScriptRuntime.registerOp("HubSpotSelectExecutor", (out, input, records, response) -> ScriptRuntime.fromAction(new HubSpotSelectExecutor()).execute(out, input, records, response));
		ScriptRuntime.registerOp("HubspotListColumns", (out, input, records, response) -> ScriptRuntime.fromAction(new HubspotListColumns()).execute(out, input, records, response));
		ScriptRuntime.registerOp("ApiRequest", (out, input, records, response) -> ScriptRuntime.fromAction(new ApiRequest()).execute(out, input, records, response));
	}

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
	 * Runs the table script at path for the request's method (header @x-http-method): its input is
	 * the request's inputs, its services the request's variables (connection, query, ...); each
	 * item it pushes goes to the client's collector as a record.
	 */
	public void open(String path) throws HubspotException {
		Notification inputs = client.buildInputs();
		Item input = new Item();
		for (String name : inputs.getKeys()) {
			for (int i = 0; i < inputs.getValueCount(name); i++) {
				input.addValue(name, inputs.getValueAt(name, i));
			}
		}
		ScriptRuntime out = new ScriptRuntime(new java.io.File(path).getAbsoluteFile().getParent(), input);
		out.setMethod(inputs.getString("@x-http-method") == null ? "GET" : inputs.getString("@x-http-method"));
		for (java.util.Map.Entry<String, Object> v : variables.entrySet()) {
			out.setService(v.getKey(), v.getValue());
		}
		for (Item pushed : Script.load(path).run(out)) {
			Notification record = new Notification();
			for (String name : pushed.getNames(null, false)) {
				for (String value : pushed.getValues(name, false)) {
					record.add(name, value);
				}
			}
			client.getCollector().processRow(record);
		}
	}
}
