package DorsaTec;

/**
 * A column of a table: its name, whether it is part of the key, and the column it refers to. Read
 * from a schema document, it is a Property element: name, type, whether it may be null and,
 * for a ComplexType of the same schema, its own properties while limitDepth lasts.
 */
public class Property {
	private String name;
	private boolean key;
	private String referencedColumn;
	private String dataType;
	private boolean nullable = true;
	private PropertyList members;

	public Property(String name, boolean key, String referencedColumn) {
		this.name = name;
		this.key = key;
		this.referencedColumn = referencedColumn;
	}

	public Property(String typeName, FlatDocument document, int limitDepth) {
		name = document.getAttribute("Name");
		dataType = document.getAttribute("Type");
		nullable = !"false".equalsIgnoreCase(document.getAttribute("Nullable"));
		if (dataType == null || limitDepth <= 0)
			return;
		String here = document.getCurrentPath();
		String root = here.substring(0, here.indexOf('/', 1) < 0 ? here.length() : here.indexOf('/', 1));
		String local = dataType.substring(dataType.lastIndexOf('.') + 1);
		for (int i = 1; document.tryMoveTo(root + "/ComplexType[" + i + "]"); i++) {
			if (local.equals(document.getAttribute("Name"))) {
				members = new PropertyList(dataType, document, limitDepth - 1);
				break;
			}
		}
		document.moveTo(here);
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
