package DorsaTec;

/**
 * One column definition of a result set.
 */
public class ColumnDefinition {
	public final int packetLength;
	public final int columnOrder;
	public final String catalog;
	public final String schema;
	public final String table;
	public final String originalTable;
	public final String column;
	public final String originalColumn;
	public final short characterSet;
	public final int maxColumnSize;
	public final int type;
	public final short flags;
	public final byte decimals;
	public final String defaultValue;

	public ColumnDefinition(int packetLength, int columnOrder, String catalog, String schema, String table,
			String originalTable, String column, String originalColumn, short characterSet, int maxColumnSize,
			int type, short flags, byte decimals, String defaultValue) {
		this.packetLength = packetLength;
		this.columnOrder = columnOrder;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.originalTable = originalTable;
		this.column = column;
		this.originalColumn = originalColumn;
		this.characterSet = characterSet;
		this.maxColumnSize = maxColumnSize;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
		this.defaultValue = defaultValue;
	}
}
