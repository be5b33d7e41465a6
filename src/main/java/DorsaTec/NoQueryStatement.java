package DorsaTec;

import java.util.List;

/**
 * A SET or USE command, which reads no rows; the session settings it names don't change how
 * this server answers, so it completes without a result.
 */
public class NoQueryStatement extends BaseStatement {
	@Override
	public CommandResult execute(List<ParamValue> parameters) {
		return null;
	}
}
