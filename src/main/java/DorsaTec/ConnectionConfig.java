package DorsaTec;

/**
 * Connection settings, read by name in any case.
 */
public interface ConnectionConfig {
	/** The setting's value, or null when it is not set. */
	String getSetting(String name);

	/** The names of the settings that are set, in lower case. */
	Iterable<String> getSettingNames();

	/** The columns of a table. */
	PropertyDefinition[] getColumns(String catalog, String schema, String table) throws Exception;

	java.util.List<TableMetadata> getTables(String catalog, String schema) throws Exception;

	java.util.List<TableMetadata> getViews(String catalog, String schema) throws Exception;
}
