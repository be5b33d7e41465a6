package DorsaTec;

import java.util.List;

/**
 * INSERT INTO table (columns) VALUES (values).
 */
public class InsertStatement extends WriteStatement {
	/** Creates the record. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return write(parameters, "INSERT");
	}
}
