package DorsaTec;

/**
 * How a request will run: the table or procedure it reads and whether its rows come from the
 * remote service.
 */
public class QueryPlan {
	public final String target;
	public final boolean remote;

	public QueryPlan(String target, boolean remote) {
		this.target = target;
		this.remote = remote;
	}
}
