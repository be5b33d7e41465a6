package DorsaTec;

import java.sql.Types;

/**
 * A TDS column type: its type byte (code), length in bytes, precision and scale, and the
 * java.sql.Types code it carries.
 */
public class DataType {
	public static final DataType INT = new DataType((short) 0x26, 4, (short) 10, (short) 0, Types.INTEGER);
	public static final DataType BIGINT = new DataType((short) 0x26, 8, (short) 19, (short) 0, Types.BIGINT);
	public static final DataType BIT = new DataType((short) 0x68, 1, (short) 1, (short) 0, Types.BIT);
	public static final DataType FLOAT = new DataType((short) 0x6D, 8, (short) 15, (short) 0, Types.DOUBLE);
	public static final DataType DECIMAL = new DataType((short) 0x6A, 17, (short) 38, (short) 10, Types.DECIMAL);
	public static final DataType DATETIME = new DataType((short) 0x6F, 8, (short) 23, (short) 3, Types.TIMESTAMP);
	public static final DataType NVARCHAR = new DataType((short) 0xE7, 8000, (short) 0, (short) 0, Types.NVARCHAR);
	public static final DataType NTEXT = new DataType((short) 0x63, 0x7FFFFFFE, (short) 0, (short) 0, Types.LONGNVARCHAR);
	public static final DataType VARBINARY = new DataType((short) 0xA5, 8000, (short) 0, (short) 0, Types.VARBINARY);

	public final short code;
	public final long length;
	public final short precision;
	public final short scale;
	public final int sqlType;

	public DataType(short code, long length, short precision, short scale, int sqlType) {
		this.code = code;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.sqlType = sqlType;
	}

	/** The TDS type for a java.sql.Types code. */
	public static DataType fromSqlType(short sqlType) {
		switch (sqlType) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return INT;
		case Types.BIGINT:
			return BIGINT;
		case Types.BIT:
		case Types.BOOLEAN:
			return BIT;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return FLOAT;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return DECIMAL;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return DATETIME;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return VARBINARY;
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
			return NTEXT;
		default:
			return NVARCHAR;
		}
	}

	/** A text type of the given length in characters; info is kept with it as its sql type tag. */
	public static DataType create(short length, long info) {
		return new DataType(NVARCHAR.code, 2L * length, (short) 0, (short) 0, (int) info);
	}
}
