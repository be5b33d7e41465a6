package DorsaTec;

import java.util.List;

/**
 * UPDATE table SET column = value ... WHERE ...
 */
public class UpdateStatement extends WriteStatement {
	/** Changes the record whose key the WHERE condition gives. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		return write(parameters, "UPDATE");
	}
}
