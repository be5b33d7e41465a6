package DorsaTec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of tables found by name in any case; forSchema gives the tables built into the program.
 */
public class TableCatalog {
	/** The tables whose columns HubspotListColumns gives and whose rows HubSpotSelectExecutor reads. */
	static final String[] BUILT_IN = { "Contacts", "ContactsInList", "Companies", "Deals" };

	private final List<TableMetadata> tables = new ArrayList<>();

	public TableCatalog() {
	}

	public TableCatalog(Collection<TableMetadata> tablesOrViews) {
		if (tablesOrViews != null) {
			tables.addAll(tablesOrViews);
		}
	}

	/** The built-in tables under the catalog and schema of a connection. */
	public static TableCatalog forSchema(String catalog, String schema) {
		TableCatalog catalogTables = new TableCatalog();
		for (String name : BUILT_IN) {
			catalogTables.add(new TableMetadata(catalog, schema, name, "TABLE", ""));
		}
		return catalogTables;
	}

	/** The built-in tables. */
	public static TableCatalog forSchema(String schema) {
		return forSchema(null, schema);
	}

	public void add(TableMetadata table) {
		tables.add(table);
	}

	/** The table's name as the catalog spells it, or null when it holds no such table. */
	public String resolveTable(String name) {
		TableMetadata table = get(name);
		return table == null ? null : table.getName();
	}

	public boolean contains(String name) {
		return get(name) != null;
	}

	/** The table of that name in any case, or null. */
	public TableMetadata get(String name) {
		for (TableMetadata table : tables) {
			if (table.getName().equalsIgnoreCase(name)) {
				return table;
			}
		}
		return null;
	}

	public TableMetadata get(int index) {
		return tables.get(index);
	}

	public int count() {
		return tables.size();
	}

	public List<TableMetadata> getTables() {
		return tables;
	}
}
