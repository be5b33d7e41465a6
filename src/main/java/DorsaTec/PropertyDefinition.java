package DorsaTec;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table as its column record describes it: ColumnName, SystemDataType, IsKey,
 * IsReadOnly, ColumnSize, NumericPrecision, NumericScale, Description and the other:* attributes.
 */
public class PropertyDefinition extends Property {
	private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final String tableName;

	public PropertyDefinition(String tableName, Notification column) {
		super(column.getString("ColumnName"), "true".equalsIgnoreCase(column.getString("IsKey")), null);
		this.tableName = tableName;
		for (String key : column.getKeys()) {
			attributes.put(key, column.getString(key));
		}
	}

	public PropertyDefinition(String tableName, String name, boolean key) {
		super(name, key, null);
		this.tableName = tableName;
	}

	/** The attribute's value, or null when the column has none. */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/** The column's name under the naming key, or null. */
	public String getAlias(String key) {
		return key == null ? null : attributes.get(key);
	}

	public String getTableName() {
		return tableName;
	}

	/** The java.sql.Types code of SystemDataType; text when it is not given. */
	public int getDataType() {
		return XsTypeMapper.toSqlType(getAttribute("SystemDataType"));
	}

	/** Whether filters name the column by its other:selectname rather than its other:filtername. */
	public boolean isFilterBySelectName() {
		return "true".equalsIgnoreCase(getAttribute("other:filterbyselectname"));
	}

	public boolean isReadOnly() {
		return "true".equalsIgnoreCase(getAttribute("IsReadOnly"));
	}

	public String getDescription() {
		return getAttribute("Description");
	}

	/** The column size, 2000 for text when it is not given. */
	public int getColumnSize() {
		int def = getDataType() == Types.VARCHAR ? 2000 : 0;
		return StringUtils.toInt(getAttribute("ColumnSize"), def);
	}

	public int getPrecision() {
		return StringUtils.toInt(getAttribute("NumericPrecision"), 0);
	}

	public int getScale() {
		return StringUtils.toInt(getAttribute("NumericScale"), 0);
	}

	/** The other:* attributes by name. */
	public Hashtable<String, String> getOtherAttributes() {
		Hashtable<String, String> other = new Hashtable<>();
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			if (e.getKey().toLowerCase().startsWith("other:") && e.getValue() != null) {
				other.put(e.getKey(), e.getValue());
			}
		}
		return other;
	}
}
