package DorsaTec;

import java.util.Hashtable;

/**
 * A table or view: its name, description, type (TABLE or VIEW) and other attributes.
 */
public class TableMetadata {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String type;
	private final String description;
	private final Hashtable<String, String> attributes = new Hashtable<>();

	public TableMetadata(String catalog, String schema, String name, String type, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description == null ? "" : description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	/** Further attributes, such as other:* ones, by name. */
	public Hashtable<String, String> getAttributes() {
		return attributes;
	}
}
