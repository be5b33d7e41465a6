package DorsaTec;

/**
 * A result whose row count may pass the range of an int.
 */
public interface LongCommandResult extends CommandResult {
	long getLongCount();
}
