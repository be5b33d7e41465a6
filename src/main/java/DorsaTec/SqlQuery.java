package DorsaTec;

/**
 * A parsed SQL command run by a TDS command.
 */
public class SqlQuery extends Query {
	public SqlQuery(String text, SelectStatement statement, QueryType type) {
		super(text, statement, type);
	}
}
