package DorsaTec;

/**
 * A script library found by name.
 */
public interface LibraryReference {
}
