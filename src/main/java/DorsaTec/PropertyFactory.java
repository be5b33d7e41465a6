package DorsaTec;

/**
 * Makes column definitions from metadata values.
 */
public final class PropertyFactory {
	private PropertyFactory() {
	}

	/** The xs type name of a java.sql.Types code. */
	public static String getTypeName(int sqlType) {
		return XsTypeMapper.toXsType(sqlType);
	}

	/**
	 * A column of table: name, size, position and type name; key and readOnly as given. The other
	 * values (nullable, default, descriptions, references) are not kept.
	 */
	public static Property create(String catalog, String schema, String table, String column, String size, int ordinal, String typeName,
			boolean key, boolean readOnly, Object nullable, String description, String a, String b, boolean c, Object d, boolean e) {
		Notification record = new Notification();
		record.set("ColumnName", column);
		record.set("SystemDataType", typeName);
		record.set("ColumnSize", size);
		record.set("Ordinal", String.valueOf(ordinal));
		record.set("IsKey", String.valueOf(key));
		record.set("IsReadOnly", String.valueOf(readOnly));
		record.set("Description", description);
		return new PropertyDefinition(table, record);
	}
}
