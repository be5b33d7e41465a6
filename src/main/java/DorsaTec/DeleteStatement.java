package DorsaTec;

import java.util.List;

/**
 * DELETE FROM table WHERE ...
 */
public class DeleteStatement extends WriteStatement {
	/** Deletes the record whose key the WHERE condition gives. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return write(parameters, "DELETE");
	}
}
