package DorsaTec;

import java.util.Hashtable;
import java.util.List;

/**
 * The next page of a query: the statement runs the query again with the link of the next page
 * (rows@next) among the request's inputs.
 */
public class Pager {
	private final AbstractStatement statement;
	private final Query query;
	private final List<ParamValue> parameters;
	private final String queryId;
	private final Hashtable hash;
	private final String nextLink;
	private final long time;

	public Pager(AbstractStatement statement, Query query, List<ParamValue> parameters, String queryId, Hashtable hash, String nextLink, long time) {
		this.statement = statement;
		this.query = query;
		this.parameters = parameters;
		this.queryId = queryId;
		this.hash = hash;
		this.nextLink = nextLink;
		this.time = time;
	}

	/** The link of the next page, or null when this pager runs the query from the start. */
	public String getNextLink() {
		return nextLink;
	}

	/** This query's pager for the page at link. */
	public Pager withLink(String link) {
		return new Pager(statement, query, parameters, queryId, hash, link, System.currentTimeMillis());
	}

	/** The rows of the page this pager points at. */
	@SuppressWarnings("unchecked")
	public CommandResult fetch() throws Exception {
		Hashtable<String, Object> inputs = new Hashtable<String, Object>();
		if (hash != null) {
			inputs.putAll(hash);
		}
		if (nextLink == null) {
			inputs.remove(AbstractStatement.ROWS_NEXT_KEY);
		} else {
			inputs.put(AbstractStatement.ROWS_NEXT_KEY, nextLink);
		}
		return statement.executeQuery(new CommandRequest(query, 1), parameters, 0, queryId, inputs);
	}
}
