package DorsaTec;

/**
 * Looks up libraries and functions by name.
 */
public interface LibraryLookup
{
    /**
     * Returns the library with the passed-in name.
     */
    LibraryReference findLibrary(String name);

    /*
     * Returns the function with the passed-in full name.
     */
    FunctionReference findFunction(String fullItemName);
}
