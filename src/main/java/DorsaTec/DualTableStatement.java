package DorsaTec;

import java.util.List;

/**
 * A SELECT from the virtual table dual: one row of the select list's values.
 */
public class DualTableStatement extends BaseStatement {
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return SelectStatement.evaluateRow(database, command.getSelect());
	}
}
