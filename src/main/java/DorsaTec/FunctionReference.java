package DorsaTec;

/**
 * A script item found by its full name.
 */
public interface FunctionReference {
}
