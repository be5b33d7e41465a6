package DorsaTec;

/**
 * Makes the statement for SQL text of a command type.
 */
public interface StatementCreator {
	BaseStatement createStatement(Database database, int commandType, String command) throws Exception;
}
