package DorsaTec;

/**
 * A table as a provider lists it: catalog, schema, name and type (TABLE, VIEW, PROCEDURE).
 */
public class TableInfo {
	public final String catalog;
	public final String schema;
	public final String name;
	public final String type;

	public TableInfo(String catalog, String schema, String name, String type) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
	}
}
