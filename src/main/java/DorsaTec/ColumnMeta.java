package DorsaTec;

/**
 * One result column as sent to a TDS client: name, TDS type byte, length, key flag, precision and scale.
 */
public class ColumnMeta {
	public String name;
	public short type;
	public int length;
	public boolean isKey;
	public short precision;
	public short scale;

	public ColumnMeta() {
	}

	public ColumnMeta(String name, DataType dataType) {
		this.name = name;
		this.type = dataType.code;
		this.length = (int) Math.min(dataType.length, Integer.MAX_VALUE);
		this.precision = dataType.precision;
		this.scale = dataType.scale;
	}
}
