package DorsaTec;

/**
 * The columns of a table in order, found by position or by name in any case.
 */
public class PropertyMap {
	private final PropertyDefinition[] properties;

	public PropertyMap(Property[] columns) {
		properties = new PropertyDefinition[columns.length];
		for (int i = 0; i < columns.length; i++) {
			properties[i] = columns[i] instanceof PropertyDefinition ? (PropertyDefinition) columns[i]
					: new PropertyDefinition(null, columns[i].getName(), columns[i].isKey());
		}
	}

	public int size() {
		return properties.length;
	}

	public int getCount() {
		return properties.length;
	}

	public boolean isEmpty() {
		return properties.length == 0;
	}

	public PropertyDefinition getProperty(int index) {
		return properties[index];
	}

	/** The column of that name; an unknown name throws. */
	public PropertyDefinition getProperty(String name) throws ProcessingException {
		for (PropertyDefinition p : properties) {
			if (p.getName() != null && p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		throw ErrorMessages.exception("PropertyMap", "Unrecognized column [{0}].", new Object[] { name });
	}

	/** The table of the column at index. */
	public String getTableName(int index) {
		return index < properties.length ? properties[index].getTableName() : null;
	}

	public PropertyDefinition[] getProperties() {
		return properties.clone();
	}
}
