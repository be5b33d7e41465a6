package DorsaTec;

import java.util.List;

/**
 * UPSERT INTO table (columns) VALUES (values), which runs as an INSERT.
 */
public class UpsertStatement extends WriteStatement {
	/** Creates the record. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return write(parameters, "INSERT");
	}
}
