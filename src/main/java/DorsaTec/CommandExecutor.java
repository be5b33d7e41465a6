package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a parsed command through the SQL engine: the statement StatementFactory makes for it,
 * executed with the parameters.
 */
public class CommandExecutor {
	protected final Database database;

	public CommandExecutor(Database database) {
		this.database = database;
	}

	/** The command's result; mode is the result mode, 0 for all rows. */
	public CommandResult execute(CommandRequest request, List<ParamValue> parameters, int mode) throws Exception {
		return createStatement(request).execute(parameters == null ? new ArrayList<>() : parameters);
	}

	protected BaseStatement createStatement(CommandRequest request) throws Exception {
		Query query = request.getQuery();
		if (query.getText() != null) {
			return new StatementFactory().createStatement(database, request.getRequestType(), query.getText());
		}
		return new StatementFactory().createStatementForCommand(database, SqlQuery.from(query));
	}
}
