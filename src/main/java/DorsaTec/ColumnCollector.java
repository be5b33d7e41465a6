package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Columns taken from the rows themselves: the column records among them (marked @isschema), else
 * every name the rows hold, as text; the other rows are the data.
 */
public class ColumnCollector extends ResultProcessor {
	private final List<Notification> rows;

	public ColumnCollector(Database database, String table, List<Notification> all) {
		this(table, all, schemaOf(all));
	}

	public ColumnCollector(String table, List<Notification> all, Map<String, Notification> schemaMap) {
		super(null, null, null, null, table, schemas(table, all, schemaMap));
		rows = new ArrayList<Notification>();
		for (Notification row : all) {
			if (row.getString("@isschema") == null) {
				rows.add(row);
			}
		}
	}

	private static Map<String, Notification> schemaOf(List<Notification> all) {
		Map<String, Notification> schema = new java.util.LinkedHashMap<String, Notification>();
		for (Notification row : all) {
			if (row.getString("@isschema") != null && row.getString("ColumnName") != null) {
				schema.put(row.getString("ColumnName"), row);
			}
		}
		return schema;
	}

	private static Hashtable<String, PropertyMap> schemas(String table, List<Notification> all, Map<String, Notification> schemaMap) {
		List<Property> columns = new ArrayList<Property>();
		if (schemaMap != null && !schemaMap.isEmpty()) {
			for (Notification record : schemaMap.values()) {
				columns.add(new PropertyDefinition(table, record));
			}
		} else {
			List<String> seen = new ArrayList<String>();
			for (Notification row : all) {
				for (String key : row.getKeys()) {
					if (!key.startsWith("@") && !seen.contains(key.toLowerCase())) {
						seen.add(key.toLowerCase());
						columns.add(new PropertyDefinition(table, key, false));
					}
				}
			}
		}
		Hashtable<String, PropertyMap> schemas = new Hashtable<String, PropertyMap>();
		schemas.put(table.toLowerCase(), new PropertyMap(columns.toArray(new Property[0])));
		return schemas;
	}

	/** The data rows. */
	public List<Notification> getRows() {
		return rows;
	}
}
