package DorsaTec;

import java.util.List;

/**
 * A command that runs with parameter values.
 */
public interface CommandRunner {
	/** The longest time, in seconds, the command may take; 0 for no limit. */
	void setTimeout(int seconds);

	CommandResult run(List<ParamValue> parameters) throws Exception;
}
