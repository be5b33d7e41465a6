package DorsaTec;

/**
 * Reads and compares qualified table names.
 */
public final class NameParser {
	private NameParser() {
	}

	public static QualifiedName parse(String s) {
		return new QualifiedName(s);
	}

	/**
	 * Whether name is table in schema of catalog, in any case. A null catalog matches any; a name
	 * without a catalog or schema matches the one asked for.
	 */
	public static boolean matches(QualifiedName name, String catalog, String schema, String table) {
		return name != null && StringUtils.equalsIgnoreCase(name.getName(), table)
			&& (catalog == null || name.getCatalog() == null || name.getCatalog().equalsIgnoreCase(catalog))
			&& (schema == null || name.getSchema() == null || name.getSchema().equalsIgnoreCase(schema));
	}
}
