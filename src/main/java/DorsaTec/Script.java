package DorsaTec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * A parsed table script with a handler bound to each rsb:* element. run renders it against a
 * runtime and returns the items it pushed; getInfo and getColumns read its rsb:info.
 */
public class Script {
	private final Element root;
	private final ScriptLibrary library;

	private Script(String text, String path) throws ScriptException {
		root = Element.parse(text);
		library = new ScriptLibrary(path, root);
		bind(root);
	}

	public static Script parse(String text, String path) throws ScriptException {
		return new Script(text, path);
	}

	public static Script load(String path) throws ScriptException {
		try {
			return new Script(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), path);
		} catch (IOException e) {
			throw new ScriptException("script", "Cannot read the script " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Runs the script file at path for method (GET, POST, ...) with input and returns the pushed
	 * items. Relative files and operations are looked up in the script's folder.
	 */
	public static Vector<Item> execute(String path, String method, Item input) throws ScriptException {
		ScriptRuntime out = new ScriptRuntime(Paths.get(path).toAbsolutePath().getParent().toString(), input);
		if (method != null)
			out.setMethod(method);
		return load(path).run(out);
	}

	public ScriptLibrary getLibrary() {
		return library;
	}

	public Vector<Item> run(ScriptRuntime out) throws ScriptException {
		out.setImports(library.getImports());
		int depth = out.getScopeDepth();
		try {
			if (root.handler instanceof Node)
				((Node)root.handler).render(out);
			else
				out.renderChildren(root);
		} finally {
			out.leaveScope(depth);
		}
		return out.getPushed();
	}

	/** Renders the children of a library item for an rsb:call, with its own script's imports, and hands on what they push. */
	static void runItems(MetadataItem item, ScriptRuntime caller, Item input, RecordListener records) throws HubspotException {
		ScriptRuntime out = caller.child(input);
		out.setImports(item.getImports());
		out.renderChildren(item.getElement());
		for (Item it : out.getPushed())
			records.onResult(caller, it);
	}

	private Element info() {
		if (root.name.equalsIgnoreCase("rsb:info"))
			return root;
		for (Element e : root.getChildren()) {
			if (e.name.equalsIgnoreCase("rsb:info") && e.getAttribute("name") == null)
				return e;
		}
		return null;
	}

	/** One item per attr element of the rsb:info, holding its attributes (name, xs:type, ...). */
	public Vector<Item> getColumns() {
		Vector<Item> cols = new Vector<Item>();
		Element info = info();
		if (info != null) {
			for (Element e : info.getChildren()) {
				if (e.name.equalsIgnoreCase("attr")) {
					Item c = new Item();
					for (Attribute a : e.attributes)
						c.set(a.getName(), a.getValue());
					cols.add(c);
				}
			}
		}
		return cols;
	}

	private void bind(Element e) throws ScriptException {
		e.handler = handler(e);
		for (Element child : new Vector<Element>(e.getChildren())) {
			bind(child);
			if (e.handler instanceof AdoptingNode)
				((AdoptingNode)e.handler).adopt(child);
		}
	}

	private Node handler(Element e) throws ScriptException {
		String n = e.name.toLowerCase();
		if (!n.startsWith("rsb:"))
			return null;
		switch (n.substring(4)) {
		case "script": return new ScriptTag(e);
		case "info": return new InfoTag(e);
		case "call": return new CallTag(e);
		case "push": return new PushTag(e);
		case "if": return new IfTag(e);
		case "else":
			if (e.parent == null || !e.parent.name.equalsIgnoreCase("rsb:if"))
				throw new TagException("rsb:else", "rsb:else must be inside rsb:if.", e);
			return new ElseTag(e);
		case "set": return new SetTag(e);
		case "import":
			String file = e.getAttribute("file");
			if (file == null)
				throw new TagException("rsb:import", "Attribute 'file' must be specified for rsb:import.", e);
			try {
				library.addImport(file, e.getAttribute("prefix"), e.getAttribute("ns"));
			} catch (ScriptException x) {
				throw x;
			} catch (ProcessingException x) {
				throw new TagException("rsb:import", x.getMessage(), e);
			}
			return null;
		default:
			throw new TagException(e.name, "Unknown tag " + e.name + ".", e);
		}
	}
}
