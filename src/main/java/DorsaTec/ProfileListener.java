package DorsaTec;

/**
 * Receives the records an operation returns.
 */
public interface ProfileListener {
}
