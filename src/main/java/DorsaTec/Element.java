package DorsaTec;

import java.util.Vector;

/**
 * One element of a script: its tag name, attributes, children, the line it starts on and the
 * handler bound to it.
 */
public class Element {
	public String name;
	public Vector<Attribute> attributes = new Vector<Attribute>();
	public int line;
	public Object handler;
	public Element parent;
	private final Vector<Element> children = new Vector<Element>();

	public Element(String name, int line) {
		this.name = name;
		this.line = line;
	}

	public Vector<Element> getChildren() {
		return children;
	}

	public void addChild(Element child) {
		child.parent = this;
		children.add(child);
	}

	public void removeChild(Element child) {
		children.remove(child);
	}

	/** The value of an attribute, matched ignoring case, or null. */
	public String getAttribute(String name) {
		for (Attribute a : attributes) {
			if (a.getName().equalsIgnoreCase(name))
				return a.getValue();
		}
		return null;
	}

	/**
	 * Reads the element tree of a script. Comments, processing instructions and text between tags
	 * are skipped; attribute values may use the five XML entities and numeric references.
	 */
	public static Element parse(String text) throws ScriptException {
		Element root = null;
		Element current = null;
		int pos = 0;
		int line = 1;
		int n = text.length();
		while (pos < n) {
			int lt = text.indexOf('<', pos);
			if (lt < 0)
				break;
			line += count(text, pos, lt);
			if (text.startsWith("<!--", lt) || text.startsWith("<?", lt) || text.startsWith("<!", lt)) {
				String end = text.startsWith("<!--", lt) ? "-->" : text.startsWith("<?", lt) ? "?>" : text.startsWith("<![CDATA[", lt) ? "]]>" : ">";
				int e = text.indexOf(end, lt);
				if (e < 0)
					throw new ScriptException("script", "Unclosed markup at line " + line + ".");
				line += count(text, lt, e);
				pos = e + end.length();
				continue;
			}
			if (text.startsWith("</", lt)) {
				int gt = text.indexOf('>', lt);
				String name = gt < 0 ? "" : text.substring(lt + 2, gt).trim();
				if (current == null || !current.name.equalsIgnoreCase(name))
					throw new ScriptException("script", "Unexpected closing tag </" + name + "> at line " + line + ".");
				current = current.parent;
				pos = gt + 1;
				continue;
			}
			int p = lt + 1;
			int s = p;
			while (p < n && !Character.isWhitespace(text.charAt(p)) && text.charAt(p) != '>' && text.charAt(p) != '/')
				p++;
			Element e = new Element(text.substring(s, p), line);
			if (e.name.isEmpty())
				throw new ScriptException("script", "Missing tag name at line " + line + ".");
			boolean closed = false;
			while (true) {
				while (p < n && Character.isWhitespace(text.charAt(p))) {
					if (text.charAt(p) == '\n')
						line++;
					p++;
				}
				if (p >= n)
					throw new ScriptException("script", "Unclosed tag <" + e.name + "> at line " + e.line + ".");
				char c = text.charAt(p);
				if (c == '>') {
					p++;
					break;
				}
				if (c == '/' && p + 1 < n && text.charAt(p + 1) == '>') {
					p += 2;
					closed = true;
					break;
				}
				int as = p;
				while (p < n && text.charAt(p) != '=' && !Character.isWhitespace(text.charAt(p)) && text.charAt(p) != '>')
					p++;
				String aname = text.substring(as, p);
				while (p < n && Character.isWhitespace(text.charAt(p)))
					p++;
				if (aname.isEmpty() || p >= n || text.charAt(p) != '=')
					throw new ScriptException("script", "Attribute without a value in <" + e.name + "> at line " + line + ".");
				p++;
				while (p < n && Character.isWhitespace(text.charAt(p)))
					p++;
				char q = p < n ? text.charAt(p) : 0;
				if (q != '"' && q != '\'')
					throw new ScriptException("script", "Unquoted value of " + aname + " at line " + line + ".");
				int ve = text.indexOf(q, p + 1);
				if (ve < 0)
					throw new ScriptException("script", "Unclosed value of " + aname + " at line " + line + ".");
				String value = text.substring(p + 1, ve);
				line += count(text, p, ve);
				e.attributes.add(new Attribute(aname, unescape(value)));
				p = ve + 1;
			}
			if (current == null) {
				if (root != null)
					throw new ScriptException("script", "More than one root element at line " + e.line + ".");
				root = e;
			} else {
				current.addChild(e);
			}
			if (!closed)
				current = e;
			pos = p;
		}
		if (root == null)
			throw new ScriptException("script", "The script has no element.");
		if (current != null)
			throw new ScriptException("script", "Unclosed tag <" + current.name + "> at line " + current.line + ".");
		return root;
	}

	private static int count(String text, int from, int to) {
		int c = 0;
		for (int i = from; i < to; i++) {
			if (text.charAt(i) == '\n')
				c++;
		}
		return c;
	}

	private static String unescape(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				continue;
			}
			String ent = s.substring(i + 1, semi);
			String rep = ent.equals("amp") ? "&" : ent.equals("lt") ? "<" : ent.equals("gt") ? ">"
					: ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : null;
			if (rep == null && ent.startsWith("#")) {
				try {
					int cp = ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
					rep = new String(Character.toChars(cp));
				} catch (IllegalArgumentException ex) {
					rep = null;
				}
			}
			if (rep == null) {
				sb.append(c);
			} else {
				sb.append(rep);
				i = semi;
			}
		}
		return sb.toString();
	}
}
