package DorsaTec;

/**
 * One token of SQL text. A word or symbol token equals a String of the same text in any case,
 * so t.equals("SELECT") tests for a keyword.
 */
public class Token {
	public static final int END = 0;
	public static final int WORD = 1;
	/** A [bracketed], "double-quoted" or `back-quoted` name. */
	public static final int NAME = 2;
	public static final int STRING = 3;
	public static final int NUMBER = 4;
	/** @name or ?. */
	public static final int PARAMETER = 5;
	public static final int SYMBOL = 6;

	public final int kind;
	/** The token as written. */
	public final String text;
	/** The token's value: a name or string without its quotes. */
	public final String value;
	/** Where the token starts in the text. */
	public final int start;

	public Token(int kind, String text, String value, int start) {
		this.kind = kind;
		this.text = text;
		this.value = value;
		this.start = start;
	}

	public boolean isParameter() {
		return kind == PARAMETER;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof String) {
			return (kind == WORD || kind == SYMBOL) && text.equalsIgnoreCase((String) o);
		}
		if (o instanceof Token) {
			Token t = (Token) o;
			return kind == t.kind && text.equalsIgnoreCase(t.text);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return kind * 31 + text.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return kind == END ? "end of text" : text;
	}
}
