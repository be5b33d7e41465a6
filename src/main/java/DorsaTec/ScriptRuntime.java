package DorsaTec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The runtime of a script: its named items in nested scopes (the innermost scope's current item
 * is what "[attr]" reads), the services and operations (names ignore case) it can call, the
 * HTTP method it runs for and the items it pushes.
 */
public class ScriptRuntime {
	private static final Map<String, ScriptOp> registeredOps = new HashMap<String, ScriptOp>();

	private final Map<String, Object> services;
	private final Map<String, ScriptOp> ops;
	private final Vector<Scope> scopes = new Vector<Scope>();
	private final Map<String, Item> items = new HashMap<String, Item>();
	private final Vector<Item> pushed = new Vector<Item>();
	private String location;
	private String method = "GET";
	private ImportScope imports;
	private int line;

	private static class Scope {
		Item current;
		final Map<String, Item> items = new HashMap<String, Item>();
	}

	/**
	 * A runtime whose relative files are under location (may be null) and whose input item,
	 * also named "_input", is input (a new item when null).
	 */
	public ScriptRuntime(String location, Item input) {
		this.location = location;
		services = new HashMap<String, Object>(Map.of("file.service", new LocalFileService()));
		ops = new HashMap<String, ScriptOp>();
		ops.put("rsbprofile", new ProfileOp(location == null ? null : new File(location, "profiles.properties").getPath()));
		init(input);
	}

	private ScriptRuntime(Item input, ScriptRuntime parent) {
		location = parent.location;
		method = parent.method;
		services = parent.services;
		ops = parent.ops;
		init(input);
	}

	/** A runtime for input that shares this one's location, method, services and operations. */
	public ScriptRuntime child(Item input) {
		return new ScriptRuntime(input, this);
	}

	private void init(Item input) {
		Item in = input == null ? new Item() : input;
		items.put("_input", in);
		Scope s = new Scope();
		s.current = in;
		scopes.add(s);
	}

	/** Makes op known to every runtime under name. */
	public static void registerOp(String name, ScriptOp op) {
		synchronized (registeredOps) {
			registeredOps.put(name.toLowerCase(), op);
		}
	}

	/**
	 * A program op as a script operation: the input item becomes its inputs (with the defaults of
	 * its info), and each record it pushes becomes an item. The "connection" service, when it is a
	 * Database, is the connection of its context; the "query", "parameters" and "queryid" services
	 * are attributes of its context.
	 */
	public static ScriptOp fromAction(ExecutableAction action) {
		return (out, input, records, response) -> {
			Notification in = new Notification();
			for (String n : input.getNames(null, false))
				for (String v : input.getValues(n, false))
					in.add(n, v);
			Object db = out.getService("connection");
			ActionParams context = new ActionParams(db instanceof Database ? (Database)db : null, null);
			for (String name : new String[] { "query", "parameters", "queryid" })
				if (out.getService(name) != null)
					context.setAttribute(name, out.getService(name));
			context.execute(action, in, new ActionResultHandler() {
				@Override
				public void processRow(Notification record) throws ProcessingException {
					Item it = out.createItem();
					for (String n : record.getKeys())
						for (int i = 0; i < record.getValueCount(n); i++)
							it.addValue(n, record.getValueAt(n, i));
					try {
						records.onResult(out, it);
					} catch (ProcessingException e) {
						throw e;
					} catch (HubspotException e) {
						throw new ProcessingException(e.getSource(), e.getMessage());
					}
				}
			});
		};
	}

	public Object getService(String name) {
		return services.get(name);
	}

	public void setService(String name, Object service) {
		services.put(name, service);
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setImports(ImportScope imports) {
		this.imports = imports;
	}

	public ImportScope getImports() {
		return imports;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public Item createItem() {
		return new Item();
	}

	/** Opens a scope whose current item is the enclosing scope's. */
	public void enterScope() {
		Scope s = new Scope();
		s.current = getCurrentItem();
		scopes.add(s);
	}

	public int getScopeDepth() {
		return scopes.size();
	}

	/** Closes the scopes opened since the depth was depth. */
	public void leaveScope(int depth) {
		while (scopes.size() > Math.max(depth, 1))
			scopes.remove(scopes.size() - 1);
	}

	public Item getCurrentItem() {
		return scopes.lastElement().current;
	}

	public void setCurrentItem(Item item) {
		scopes.lastElement().current = item;
	}

	/** The item of that name in the innermost scope that has one, or null. */
	public Item getItem(String name) {
		String key = name.toLowerCase();
		for (int i = scopes.size() - 1; i >= 0; i--) {
			Item it = scopes.get(i).items.get(key);
			if (it != null)
				return it;
		}
		Item it = items.get(key);
		if (it == null && key.equals(ProfileStore.profilePrefix)) {
			it = new ProfileStore(this);
			items.put(key, it);
		}
		return it;
	}

	/** Names item in the innermost scope. */
	public void putItem(String name, Item item) {
		scopes.lastElement().items.put(name.toLowerCase(), item);
	}

	public void push(Item item) {
		pushed.add(item);
	}

	public Vector<Item> getPushed() {
		return pushed;
	}

	/** Renders the handlers of the children of e; scopes a child opens are closed after it. */
	public void renderChildren(Element e) throws ScriptException {
		for (Element child : new Vector<Element>(e.getChildren())) {
			if (child.handler instanceof Node) {
				int depth = getScopeDepth();
				try {
					((Node)child.handler).render(this);
				} finally {
					leaveScope(depth);
				}
			}
		}
	}

	/**
	 * Runs an operation: a name given to setOp or registerOp, a script item found through the
	 * imports, or a script file (relative to the location). Each record the operation produces is
	 * copied into output, when given, and handed to listener; output then holds the last record.
	 */
	public void invoke(String operation, Item input, RecordListener listener, Item output, Item response) throws HubspotException {
		ScriptOp op = findOp(operation);
		if (op == null)
			throw new ScriptException("rsb:call", "The operation '" + operation + "' does not exist.");
		RecordListener each = (w, record) -> {
			Item r = record;
			if (output != null && output != record) {
				for (String n : output.getNames(null, true))
					output.setValues(n, null);
				for (String n : record.getNames(null, true))
					output.setValues(n, record.getValues(n, true));
				r = output;
			}
			if (listener != null)
				listener.onResult(w, r);
		};
		op.execute(this, input == null ? createItem() : input, each, response == null ? createItem() : response);
	}

	private ScriptOp findOp(String name) throws HubspotException {
		ScriptOp op = ops.get(name.toLowerCase());
		if (op != null)
			return op;
		synchronized (registeredOps) {
			op = registeredOps.get(name.toLowerCase());
		}
		if (op != null)
			return op;
		if (imports != null) {
			MetadataItem m = imports.resolve(name, MetadataItem.SCRIPT);
			if (m != null)
				return (out, input, records, response) -> Script.runItems(m, out, input, records);
		}
		File f = new File(name);
		if (!f.isAbsolute() && location != null)
			f = new File(location, name);
		if (f.isFile()) {
			String path = f.getPath();
			return (out, input, records, response) -> {
				for (Item it : Script.load(path).run(out.child(input)))
					records.onResult(out, it);
			};
		}
		return null;
	}
}
