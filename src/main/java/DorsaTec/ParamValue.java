package DorsaTec;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A named statement parameter. Its type is a java.sql.Types code, taken from the value's class.
 */
public class ParamValue {
	private final String name;
	private final Object value;
	private int type;

	public ParamValue(String name, Object value) {
		this.name = name;
		this.value = value;
		this.type = typeOf(value);
	}

	public String getName() {
		return name;
	}

	/** Sets the java.sql.Types code the value is sent as. */
	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	/** The value as text: dates in ISO form, null for no value. */
	public String getStringValue() {
		if (value == null)
			return null;
		if (value instanceof java.sql.Date || value instanceof Time)
			return value.toString();
		if (value instanceof java.util.Date)
			return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((java.util.Date) value);
		return value.toString();
	}

	public int getType() {
		return type;
	}

	private static int typeOf(Object value) {
		if (value == null) return Types.NULL;
		if (value instanceof Integer) return Types.INTEGER;
		if (value instanceof Long) return Types.BIGINT;
		if (value instanceof Short) return Types.SMALLINT;
		if (value instanceof Byte) return Types.TINYINT;
		if (value instanceof Boolean) return Types.BOOLEAN;
		if (value instanceof Double) return Types.DOUBLE;
		if (value instanceof Float) return Types.REAL;
		if (value instanceof BigDecimal) return Types.DECIMAL;
		if (value instanceof java.sql.Date) return Types.DATE;
		if (value instanceof Time) return Types.TIME;
		if (value instanceof Timestamp || value instanceof java.util.Date || value instanceof DateTime || value instanceof DateTimeValue) return Types.TIMESTAMP;
		return Types.VARCHAR;
	}
}
