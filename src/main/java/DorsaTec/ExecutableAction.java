package DorsaTec;

/**
 * An op the runner can start: it reads its inputs from the context and pushes records into it.
 * getInfo returns the op's rsb:info text, whose input defaults the runner applies.
 */
public interface ExecutableAction {
	void execute(ActionContext context) throws HubspotException;

	String getInfo();
}
