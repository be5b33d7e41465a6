package DorsaTec;

/**
 * A column of a table: its name, whether it is part of the key, and the column it refers to.
 */
public class Property {
	private String name;
	private boolean key;
	private String referencedColumn;

	public Property(String name, boolean key, String referencedColumn) {
		this.name = name;
		this.key = key;
		this.referencedColumn = referencedColumn;
	}

	public String getName() {
		return name;
	}

	public boolean isKey() {
		return key;
	}

	/** The column this one refers to, as table.column, or null. */
	public String getReferencedColumn() {
		return referencedColumn;
	}
}
