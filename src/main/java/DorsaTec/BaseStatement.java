package DorsaTec;

import java.util.List;

/**
 * A statement made from one parsed command, run against a connection.
 */
public abstract class BaseStatement implements CommandRunner {
	Database database;
	Query command;
	int commandType;
	int timeout;

	public void initialize(Database database, Query command, int commandType) {
		this.database = database;
		this.command = command;
		this.commandType = commandType;
	}

	/** Runs the statement; a kind of statement that cannot run here answers that it is not supported. */
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		String kind = getClass().getSimpleName().replaceFirst("Statement$", "");
		throw DriverException.create("Statement", "{0} statements are not supported.", new Object[] { kind });
	}

	@Override
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	@Override
	public CommandResult run(List<ParamValue> parameters) throws Exception {
		return execute(parameters);
	}
}
