package DorsaTec;

/**
 * A parsed command to run, with its command type (1: SQL text, 4: a call).
 */
public class CommandRequest {
	private final Query query;
	private final int requestType;

	public CommandRequest(Query query, int requestType) {
		this.query = query;
		this.requestType = requestType;
	}

	public Query getQuery() {
		return query;
	}

	public int getRequestType() {
		return requestType;
	}
}
