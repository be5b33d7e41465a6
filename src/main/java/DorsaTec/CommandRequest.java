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

	/** The name the request's results are kept and logged under: its table or procedure. */
	public String getQueryId() {
		return query.getExec() != null ? query.getProcedureName() : query.getTableName();
	}

	public int getRequestType() {
		return requestType;
	}
}
