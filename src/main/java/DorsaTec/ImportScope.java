package DorsaTec;

/**
 * A scope where the names of script items are resolved, and libraries can be imported into.
 */
public interface ImportScope {
	void addImport(String fileName, String prefix, String namespace) throws ProcessingException;

	MetadataItem resolve(String itemName, int itemType) throws ProcessingException;
}
