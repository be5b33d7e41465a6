package DorsaTec;

/**
 * Gives a request its settings before it is sent.
 */
public interface RequestHook {
	/** Adds this hook's values to the inputs of a request. */
	void apply(Notification inputs) throws ProcessingException;
}
