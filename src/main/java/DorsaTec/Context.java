package DorsaTec;

/**
 * What a result is read against: the connection and the query whose rows it holds.
 */
public class Context {
	private final Database database;
	private Query query;

	public Context(Database database) {
		this.database = database;
	}

	/** Takes the query whose WHERE condition the rows must meet. */
	public void load(Query query, Object options) {
		this.query = query;
	}

	public Query getQuery() {
		return query;
	}
}
