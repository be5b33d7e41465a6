package DorsaTec;

import java.sql.Types;

/**
 * A single value compared with a column: a constant or a parameter.
 */
public class ScalarValue extends ValueNode {
	public ScalarValue(String name) {
		super(name);
	}

	public ScalarValue(Literal literal) {
		super(literal);
	}

	/** The java.sql.Types code of the value; text for a parameter not bound yet. */
	public int getDataType() {
		Literal literal = getLiteral();
		if (literal == null) {
			return Types.VARCHAR;
		}
		switch (literal.getKind()) {
		case NUMBER:
			String v = literal.getValue("");
			return v.contains(".") || v.contains("e") || v.contains("E") ? Types.DOUBLE : Types.BIGINT;
		case DATETIME:
			return Types.TIMESTAMP;
		case BOOLEAN:
			return Types.BOOLEAN;
		case NULL:
			return Types.NULL;
		default:
			return Types.VARCHAR;
		}
	}
}
