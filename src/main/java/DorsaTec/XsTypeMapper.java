package DorsaTec;

import java.sql.Types;

/**
 * Type names of column records (xs types: string, int, long, double, datetime, ...) and their
 * java.sql.Types codes.
 */
public final class XsTypeMapper {
	private XsTypeMapper() {
	}

	public static String toXsType(int sqlType) {
		switch (sqlType) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.DOUBLE:
		case Types.FLOAT:
			return "double";
		case Types.REAL:
			return "float";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "decimal";
		case Types.BOOLEAN:
		case Types.BIT:
			return "boolean";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "datetime";
		default:
			return "string";
		}
	}

	/** The code of a type name, with or without "xs:", in any case; VARCHAR for others and null. */
	public static int toSqlType(String name) {
		String t = name == null ? "" : name.trim().toLowerCase();
		if (t.startsWith("xs:")) {
			t = t.substring(3);
		}
		switch (t) {
		case "int":
		case "integer":
		case "int32":
			return Types.INTEGER;
		case "long":
			return Types.BIGINT;
		case "double":
			return Types.DOUBLE;
		case "float":
			return Types.REAL;
		case "decimal":
			return Types.DECIMAL;
		case "boolean":
		case "bool":
			return Types.BOOLEAN;
		case "date":
			return Types.DATE;
		case "time":
			return Types.TIME;
		case "datetime":
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}
}
