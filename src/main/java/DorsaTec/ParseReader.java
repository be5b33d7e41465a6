package DorsaTec;

/**
 * Reads SQL text one token at a time. Spaces and comments (-- to the end of the line, and
 * slash-star blocks) are skipped. The current token is the one read last; next() reads the one
 * after it, peek() looks at it without reading.
 */
public class ParseReader {
	private final String text;
	private int pos;
	private int mark;
	private Token current;

	public ParseReader(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	/** The token read last; before any read, the first token. */
	public Token current() throws ProcessingException {
		if (current == null) {
			current = read();
		}
		return current;
	}

	public Token next() throws ProcessingException {
		current = read();
		return current;
	}

	public Token nextToken() throws ProcessingException {
		return next();
	}

	public Token readToken() throws ProcessingException {
		return next();
	}

	public Token peek() throws ProcessingException {
		int saved = pos;
		try {
			return read();
		} finally {
			pos = saved;
		}
	}

	/** Reads the next token and fails unless it is the keyword or symbol s. */
	public Token accept(String s) throws ProcessingException {
		Token t = next();
		if (!t.equals(s)) {
			throw Messages.error("SQLParser", "Expected '{0}' but found '{1}'.", new Object[] { s, t });
		}
		return t;
	}

	/** Whether no token is left to read. */
	public boolean isAtEnd() throws ProcessingException {
		return peek().kind == Token.END;
	}

	public void skipSpaces() {
		pos = skip(pos);
	}

	/** The rest of the text, trimmed; the reader is then at the end. */
	public String readText() {
		String rest = text.substring(skip(pos)).trim();
		pos = text.length();
		current = new Token(Token.END, "", "", pos);
		return rest;
	}

	/** The text from the last advance() (or the start) up to what has been read; all of it at the end. */
	public String getRemaining() throws ProcessingException {
		return text.substring(mark, isAtEnd() ? text.length() : pos);
	}

	/** Marks everything read so far as taken, for getRemaining(). */
	public void advance() {
		mark = pos;
	}

	private int skip(int i) {
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (text.startsWith("--", i)) {
				int end = text.indexOf('\n', i);
				i = end < 0 ? n : end + 1;
			} else if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else {
				break;
			}
		}
		return i;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
	}

	private Token read() throws ProcessingException {
		int start = skip(pos);
		int n = text.length();
		if (start >= n) {
			pos = n;
			return new Token(Token.END, "", "", n);
		}
		char c = text.charAt(start);
		int i = start + 1;
		int kind;
		String value = null;
		if (c == '\'' || ((c == 'N' || c == 'n') && i < n && text.charAt(i) == '\'')) {
			int q = c == '\'' ? start : start + 1;
			StringBuilder sb = new StringBuilder();
			i = readQuoted(q, '\'', sb);
			kind = Token.STRING;
			value = sb.toString();
		} else if (c == '[' || c == '"' || c == '`') {
			StringBuilder sb = new StringBuilder();
			i = readQuoted(start, c == '[' ? ']' : c, sb);
			kind = Token.NAME;
			value = sb.toString();
		} else if (Character.isDigit(c) || (c == '.' && i < n && Character.isDigit(text.charAt(i)))) {
			while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
				i++;
			}
			if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
				int j = i + 1;
				if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
					j++;
				}
				if (j < n && Character.isDigit(text.charAt(j))) {
					i = j;
					while (i < n && Character.isDigit(text.charAt(i))) {
						i++;
					}
				}
			}
			kind = Token.NUMBER;
		} else if (c == '?' || (c == '@' && i < n && text.charAt(i) != '@' && isWordChar(text.charAt(i)))) {
			while (c == '@' && i < n && isWordChar(text.charAt(i))) {
				i++;
			}
			kind = Token.PARAMETER;
			value = c == '?' ? "?" : text.substring(start + 1, i);
		} else if (isWordChar(c)) {
			while (i < n && isWordChar(text.charAt(i))) {
				i++;
			}
			kind = Token.WORD;
		} else {
			if (i < n) {
				String two = text.substring(start, i + 1);
				if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=")) {
					i++;
				}
			}
			kind = Token.SYMBOL;
		}
		pos = i;
		String raw = text.substring(start, i);
		return new Token(kind, raw, value == null ? raw : value, start);
	}

	/** Reads a quoted token from the opening quote at q; a doubled closing quote stands for itself. */
	private int readQuoted(int q, char close, StringBuilder sb) throws ProcessingException {
		int n = text.length();
		int i = q + 1;
		while (i < n) {
			char c = text.charAt(i);
			if (c == close) {
				if (i + 1 < n && text.charAt(i + 1) == close) {
					sb.append(c);
					i += 2;
					continue;
				}
				return i + 1;
			}
			sb.append(c);
			i++;
		}
		throw Messages.error("SQLParser", "Unclosed quote {0} at position {1}.", new Object[] { String.valueOf(text.charAt(q)), String.valueOf(q) });
	}
}
