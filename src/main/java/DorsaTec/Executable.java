package DorsaTec;

/**
 * A table op. Implementers override one name of each pair: execute or run, describe or getInfo.
 */
public interface Executable extends ExecutableAction {
	default void execute(ActionParams params) throws ProcessingException {
		run(params);
	}

	default void run(ActionParams params) throws ProcessingException {
		execute(params);
	}

	@Override
	default void execute(ActionContext context) throws HubspotException {
		execute((ActionParams) context);
	}

	default String describe() {
		return getInfo();
	}

	@Override
	default String getInfo() {
		return describe();
	}
}
