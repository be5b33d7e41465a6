package DorsaTec;

import java.util.Hashtable;
import java.util.Map;

/**
 * Runs the requests of a provider statement: each request has its own context (variables and
 * session); headers become the inputs of the operation it runs, whose records go to the collector.
 */
public class HttpClient {
	private final String cachePath;
	private final IdGenerator ids;
	private HttpRequest context;
	private ActionResultHandler collector;
	private Hashtable<String, Object> headers = new Hashtable<String, Object>();
	private RequestHook[] hooks = new RequestHook[0];

	public HttpClient(Object owner, String cachePath, IdGenerator ids) {
		this.cachePath = cachePath;
		this.ids = ids;
		reset();
	}

	/** Starts a new request: a fresh context, no headers, no hooks. */
	public void reset() {
		context = new HttpRequest(this);
		headers = new Hashtable<String, Object>();
		hooks = new RequestHook[0];
	}

	public HttpRequest getContext() {
		return context;
	}

	public void setCollector(ResultCollector collector) {
		this.collector = collector;
	}

	public ActionResultHandler getCollector() {
		return collector;
	}

	@SuppressWarnings("unchecked")
	public void setHeaders(Hashtable hash) {
		headers = new Hashtable<String, Object>(hash);
	}

	public void setHooks(RequestHook[] hooks) {
		this.hooks = hooks;
	}

	/** The inputs of the operation: the hooks' values, then the headers. */
	public Notification buildInputs() throws ProcessingException {
		Notification inputs = new Notification();
		for (RequestHook hook : hooks) {
			hook.apply(inputs);
		}
		for (Map.Entry<String, Object> header : headers.entrySet()) {
			inputs.set(header.getKey(), String.valueOf(header.getValue()));
		}
		return inputs;
	}

	/** Hands the records a kept collector holds to this client's collector. */
	public void replay(ActionResultHandler recorded) throws ProcessingException {
		if (!(recorded instanceof ResultCollector)) {
			throw new ProcessingException("HttpClient", "Only kept results can be replayed.");
		}
		for (Notification record : ((ResultCollector) recorded).getResults()) {
			collector.processRow(record);
		}
	}
}
