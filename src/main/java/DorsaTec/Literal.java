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
