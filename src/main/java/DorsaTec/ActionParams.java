package DorsaTec;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The context of a table op, and the runner of its sub-ops: a sub-op gets its own context with the
 * given inputs, completed by the defaults its info text declares, and the same attributes.
 */
public class ActionParams extends ActionContext {
	private static final Pattern INPUT_TAG = Pattern.compile("<input\\b([^>]*)>");
	private static final Pattern NAME_ATTR = Pattern.compile("\\bname\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s'\"/>]+))");
	private static final Pattern DEFAULT_ATTR = Pattern.compile("\\bdefault\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");

	private final Object output;

	public ActionParams(Notification inputs, Hashtable<String, Object> attributes, ActionResultHandler handler, Object output) {
		super(inputs, attributes, handler);
		this.output = output;
	}

	/** A top-level context on a connection; pushed rows are collected. */
	public ActionParams(Database connection, Notification inputs) {
		this(inputs, new Hashtable<String, Object>(), null, null);
		if (connection != null)
			setAttribute("connection", connection);
	}

	public Object getObject(String name) {
		return getAttribute(name);
	}

	/** The op's input value for a column; null when absent. */
	public String getValue(String name) {
		return getInput(name);
	}

	public void setOutput(String name, String value) throws ProcessingException {
		currentRecord.set(name, value);
	}

	public void pushRow() throws ProcessingException {
		pushRecord();
	}

	public void commitRow() throws ProcessingException {
		pushRecord();
	}

	public Notification getCurrentRow() {
		return currentRecord;
	}

	public TableDefinition getTable() {
		return (TableDefinition) getAttribute("table");
	}

	public Object getOutput() {
		return output;
	}

	public void execute(ExecutableAction op, Notification inputs, ActionResultHandler handler) throws ProcessingException {
		execute(op, inputs, handler, output);
	}

	/** Runs op; each record it pushes goes to handler.processRow. */
	public void execute(ExecutableAction op, Notification inputs, ActionResultHandler handler, Object out) throws ProcessingException {
		run(op, new ActionParams(withDefaults(op, inputs), new Hashtable<String, Object>(attributes), handler, out));
	}

	/** Runs op and returns the records it pushed. */
	public Notification[] executeAll(ExecutableAction op, Notification inputs, Object out) throws ProcessingException {
		ActionParams child = new ActionParams(withDefaults(op, inputs), new Hashtable<String, Object>(attributes), null, out);
		run(op, child);
		return child.getRows().toArray(new Notification[0]);
	}

	private static void run(ExecutableAction op, ActionParams child) throws ProcessingException {
		try {
			op.execute(child);
		} catch (ProcessingException e) {
			throw e;
		} catch (HubspotException e) {
			ProcessingException wrapped = new ProcessingException(e.getSource(), e.getMessage());
			wrapped.initCause(e);
			throw wrapped;
		}
	}

	/**
	 * A copy of inputs with each {@code <input name=... default='...'>} of the op's info text
	 * added where the input is absent. Unquoted names are accepted.
	 */
	static Notification withDefaults(ExecutableAction op, Notification inputs) {
		Notification all = new Notification();
		if (inputs != null)
			for (String name : inputs.getKeys())
				for (int i = 0; i < inputs.getValueCount(name); i++)
					all.add(name, inputs.getValueAt(name, i));
		String info = op.getInfo();
		if (info == null)
			return all;
		Matcher tag = INPUT_TAG.matcher(info);
		while (tag.find()) {
			Matcher name = NAME_ATTR.matcher(tag.group(1));
			Matcher def = DEFAULT_ATTR.matcher(tag.group(1));
			if (!name.find() || !def.find())
				continue;
			String n = first(name);
			if (!n.endsWith("#") && !n.equals("*") && all.getValueCount(n) == 0)
				all.set(n, first(def));
		}
		return all;
	}

	private static String first(Matcher m) {
		for (int i = 1; i <= m.groupCount(); i++)
			if (m.group(i) != null)
				return m.group(i);
		return "";
	}
}
