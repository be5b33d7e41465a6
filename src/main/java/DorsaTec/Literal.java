package DorsaTec;

/**
 * A constant value in SQL text: its kind and its text.
 */
public class Literal {
	private final LiteralKind kind;
	private final String value;

	public Literal(LiteralKind kind, String value) {
		this.kind = kind;
		this.value = kind == LiteralKind.NULL ? null : value;
	}

	/**
	 * A bound parameter's value: its kind from the java.sql.Types code, its text as
	 * ParamValue.getStringValue gives it. columns are the query's columns the value is read
	 * against; a value's text does not depend on them.
	 */
	public Literal(int sqlType, Object value, String[] columns) {
		this(kindOf(sqlType, value), new ParamValue(null, value).getStringValue());
	}

	private static LiteralKind kindOf(int sqlType, Object value) {
		if (value == null || sqlType == java.sql.Types.NULL)
			return LiteralKind.NULL;
		switch (sqlType) {
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return LiteralKind.BOOLEAN;
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.BIGINT:
		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			return LiteralKind.NUMBER;
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			return LiteralKind.DATETIME;
		default:
			return LiteralKind.STRING;
		}
	}

	public LiteralKind getKind() {
		return kind;
	}

	/** The value's text, or def for NULL. */
	public String getValue(String def) {
		return value == null ? def : value;
	}

	public String asString(String def) {
		return getValue(def);
	}
}
