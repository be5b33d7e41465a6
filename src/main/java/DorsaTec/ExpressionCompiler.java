package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiles and evaluates an arithmetic and boolean expression such as
 * "5 > 3 && (name == 'bob' || RADIANS(180) > 3)". Operators, loosest first: || (or), && (and),
 * ! (not), comparisons (== = != <> < <= > >=; numeric when both sides are numbers), + and -
 * (+ joins text), * / %, unary minus. Operands: numbers, quoted text, true, false, null,
 * parentheses and calls of formatters or scalar functions. In LENIENT mode a bare word is
 * read as its own text; otherwise it is an error.
 */
public class ExpressionCompiler {
	public static final int LENIENT = 1;

	private interface Node {
		Object eval() throws ExpressionException;
	}

	private final String text;
	private final int mode;
	private int pos;
	private Node root;

	private ExpressionCompiler(String text, int mode) {
		this.text = text;
		this.mode = mode;
	}

	public static ExpressionCompiler compile(String exp, int mode) throws ExpressionException {
		ExpressionCompiler c = new ExpressionCompiler(exp == null ? "" : exp, mode);
		c.root = c.or();
		c.skip();
		if (c.pos < c.text.length())
			throw new ExpressionException("Unexpected '" + c.text.substring(c.pos) + "' at position " + (c.pos + 1) + ".");
		return c;
	}

	/** The result as text: true/false, a number without a needless ".0", text, or null. */
	public String evaluate(Object ctx) throws ExpressionException {
		return text(root.eval());
	}

	private static String text(Object v) {
		if (v instanceof Double)
			return StringUtils.formatNumber((Double)v);
		return v == null ? null : v.toString();
	}

	private static Double number(Object v) {
		if (v instanceof Double)
			return (Double)v;
		if (v instanceof String) {
			try {
				return Double.valueOf(((String)v).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static boolean truth(Object v) {
		if (v instanceof Boolean)
			return (Boolean)v;
		if (v instanceof Double)
			return (Double)v != 0;
		if (v == null)
			return false;
		try {
			return StringUtils.toBoolean((String)v, false);
		} catch (ApiException e) {
			return !((String)v).isEmpty();
		}
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean take(String... ops) {
		skip();
		for (String op : ops) {
			if (text.startsWith(op, pos)) {
				boolean word = Character.isLetter(op.charAt(0));
				int end = pos + op.length();
				if (word && end < text.length() && Character.isLetterOrDigit(text.charAt(end)))
					continue;
				pos = end;
				return true;
			}
		}
		return false;
	}

	private Node or() throws ExpressionException {
		Node l = and();
		while (take("||", "or")) {
			Node a = l, b = and();
			l = () -> truth(a.eval()) || truth(b.eval());
		}
		return l;
	}

	private Node and() throws ExpressionException {
		Node l = not();
		while (take("&&", "and")) {
			Node a = l, b = not();
			l = () -> truth(a.eval()) && truth(b.eval());
		}
		return l;
	}

	private Node not() throws ExpressionException {
		skip();
		if (!text.startsWith("!=", pos) && take("!", "not")) {
			Node a = not();
			return () -> !truth(a.eval());
		}
		return compare();
	}

	private Node compare() throws ExpressionException {
		Node a = add();
		String[] ops = { "==", "!=", "<>", "<=", ">=", "=", "<", ">" };
		skip();
		for (String op : ops) {
			if (take(op)) {
				Node b = add();
				return () -> {
					Object x = a.eval(), y = b.eval();
					Double nx = number(x), ny = number(y);
					int c;
					if (nx != null && ny != null)
						c = Double.compare(nx, ny);
					else if (x == null || y == null)
						c = x == y ? 0 : (x == null ? -1 : 1);
					else
						c = text(x).compareTo(text(y));
					switch (op) {
					case "==": case "=": return c == 0;
					case "!=": case "<>": return c != 0;
					case "<=": return c <= 0;
					case ">=": return c >= 0;
					case "<": return c < 0;
					default: return c > 0;
					}
				};
			}
		}
		return a;
	}

	private Node add() throws ExpressionException {
		Node l = mul();
		while (true) {
			if (take("+")) {
				Node a = l, b = mul();
				l = () -> {
					Object x = a.eval(), y = b.eval();
					Double nx = number(x), ny = number(y);
					if (nx != null && ny != null)
						return nx + ny;
					return (x == null ? "" : text(x)) + (y == null ? "" : text(y));
				};
			} else if (take("-")) {
				Node a = l, b = mul();
				l = () -> arith(a.eval(), b.eval(), '-');
			} else {
				return l;
			}
		}
	}

	private Node mul() throws ExpressionException {
		Node l = unary();
		while (true) {
			char op;
			if (take("*"))
				op = '*';
			else if (take("/"))
				op = '/';
			else if (take("%"))
				op = '%';
			else
				return l;
			Node a = l, b = unary();
			char o = op;
			l = () -> arith(a.eval(), b.eval(), o);
		}
	}

	private static Object arith(Object x, Object y, char op) throws ExpressionException {
		Double nx = number(x), ny = number(y);
		if (nx == null || ny == null)
			throw new ExpressionException("The operator " + op + " needs numbers, not '" + text(nx == null ? x : y) + "'.");
		switch (op) {
		case '-': return nx - ny;
		case '*': return nx * ny;
		case '/': return nx / ny;
		default: return nx % ny;
		}
	}

	private Node unary() throws ExpressionException {
		if (take("-")) {
			Node a = unary();
			return () -> arith(0.0, a.eval(), '-');
		}
		return primary();
	}

	private Node primary() throws ExpressionException {
		skip();
		if (pos >= text.length())
			throw new ExpressionException("Unexpected end of expression.");
		char c = text.charAt(pos);
		if (take("(")) {
			Node a = or();
			if (!take(")"))
				throw new ExpressionException("Missing ')' at position " + (pos + 1) + ".");
			return a;
		}
		if (c == '\'' || c == '"') {
			StringBuilder sb = new StringBuilder();
			int i = pos + 1;
			for (; i < text.length() && text.charAt(i) != c; i++) {
				if (text.charAt(i) == '\\' && i + 1 < text.length())
					i++;
				sb.append(text.charAt(i));
			}
			if (i >= text.length())
				throw new ExpressionException("Unclosed text at position " + (pos + 1) + ".");
			pos = i + 1;
			String s = sb.toString();
			return () -> s;
		}
		if (Character.isDigit(c) || c == '.') {
			int s = pos;
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
				pos++;
				if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
					pos++;
				while (pos < text.length() && Character.isDigit(text.charAt(pos)))
					pos++;
			}
			try {
				Double d = Double.valueOf(text.substring(s, pos));
				return () -> d;
			} catch (NumberFormatException e) {
				throw new ExpressionException("Invalid number '" + text.substring(s, pos) + "'.");
			}
		}
		if (Character.isLetter(c) || c == '_') {
			int s = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.'))
				pos++;
			String word = text.substring(s, pos);
			if (take("(")) {
				List<Node> args = new ArrayList<Node>();
				if (!take(")")) {
					do {
						args.add(or());
					} while (take(","));
					if (!take(")"))
						throw new ExpressionException("Missing ')' after the arguments of " + word + ".");
				}
				return () -> {
					String[] vals = new String[args.size()];
					for (int i = 0; i < vals.length; i++)
						vals[i] = text(args.get(i).eval());
					String first = vals.length > 0 ? vals[0] : null;
					String[] rest = new String[Math.max(0, vals.length - 1)];
					if (vals.length > 1)
						System.arraycopy(vals, 1, rest, 0, rest.length);
					try {
						return Formatters.call(word, first, rest);
					} catch (HubspotException e) {
						throw new ExpressionException(e.getMessage());
					}
				};
			}
			if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
				Boolean b = Boolean.valueOf(word.toLowerCase());
				return () -> b;
			}
			if (word.equalsIgnoreCase("null"))
				return () -> null;
			if ((mode & LENIENT) == 0)
				throw new ExpressionException("Unknown name '" + word + "'.");
			return () -> word;
		}
		throw new ExpressionException("Unexpected '" + c + "' at position " + (pos + 1) + ".");
	}
}
