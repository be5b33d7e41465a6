package DorsaTec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML document with a cursor addressed by absolute paths such as "/Schema/EntityType[2]"
 * (element names without prefixes, 1-based indexes, [1] when left out).
 */
public class FlatDocument {
	private final Document document;
	private org.w3c.dom.Element current;

	public FlatDocument(String xml) throws ProcessingException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			document = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new ProcessingException("FlatDocument", "The document cannot be read: " + e.getMessage());
		}
		current = document.getDocumentElement();
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	/** The path of the cursor, with an index at every step. */
	public String getCurrentPath() {
		StringBuilder sb = new StringBuilder();
		for (Node n = current; n instanceof org.w3c.dom.Element; n = n.getParentNode()) {
			int index = 1;
			for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
				if (s instanceof org.w3c.dom.Element && localName(s).equals(localName(n)))
					index++;
			}
			sb.insert(0, "/" + localName(n) + "[" + index + "]");
		}
		return sb.toString();
	}

	private org.w3c.dom.Element find(String path) {
		if (path == null || !path.startsWith("/"))
			return null;
		Node at = document;
		for (String step : path.substring(1).split("/")) {
			String name = step;
			int index = 1;
			int b = step.indexOf('[');
			if (b >= 0 && step.endsWith("]")) {
				name = step.substring(0, b);
				try {
					index = Integer.parseInt(step.substring(b + 1, step.length() - 1));
				} catch (NumberFormatException e) {
					return null;
				}
			}
			Node found = null;
			for (Node c = at.getFirstChild(); c != null && found == null; c = c.getNextSibling()) {
				if (c instanceof org.w3c.dom.Element && localName(c).equals(name) && --index == 0)
					found = c;
			}
			if (found == null)
				return null;
			at = found;
		}
		return at instanceof org.w3c.dom.Element ? (org.w3c.dom.Element)at : null;
	}

	/** Moves the cursor to path and returns true, or returns false and leaves it where it is. */
	public boolean tryMoveTo(String path) {
		org.w3c.dom.Element e = find(path);
		if (e == null)
			return false;
		current = e;
		return true;
	}

	public void moveTo(String path) {
		if (!tryMoveTo(path))
			throw new IllegalArgumentException("The document has no element " + path + ".");
	}

	/** An attribute of the element at the cursor, or null. */
	public String getAttribute(String name) {
		return current.hasAttribute(name) ? current.getAttribute(name) : null;
	}
}
