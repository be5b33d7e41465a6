package DorsaTec;

import java.util.List;

/**
 * EXEC procedure @name = value, ...
 */
public class ExecStatement extends BaseStatement {
	/** Runs the procedure through the provider; its records are the rows. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return executeProvider(command, parameters);
	}
}
