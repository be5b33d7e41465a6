package DorsaTec;

/**
 * Receives the results of an operation.
 */
public interface ActionResultHandler {
}
