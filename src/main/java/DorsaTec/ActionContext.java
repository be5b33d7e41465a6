package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The context an op runs in: its inputs (a name ending in '#' holds a list), the attributes the
 * caller hands over (the "connection" among them), the record being written, and where pushed
 * records go: to the handler when there is one, otherwise into the collected rows.
 */
public class ActionContext {
	protected final Notification inputs;
	protected final Hashtable<String, Object> attributes;
	protected final ActionResultHandler handler;
	protected final List<Notification> rows = new ArrayList<Notification>();
	protected Notification currentRecord = new Notification();

	public ActionContext(Notification inputs, Hashtable<String, Object> attributes, ActionResultHandler handler) {
		this.inputs = inputs == null ? new Notification() : inputs;
		this.attributes = attributes == null ? new Hashtable<String, Object>() : attributes;
		this.handler = handler;
	}

	public String getInput(String name) {
		return inputs.getString(name);
	}

	public int getInputCount(String name) {
		return inputs.getValueCount(name);
	}

	public String getIndexedInput(String name, int index) {
		return inputs.getValueAt(name, index);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * The connection's settings, overlaid with this op's single-valued inputs (timeout,
	 * requireaccesstoken, ...), for the HTTP client.
	 */
	public Notification getConnectionInfo() {
		Notification info = new Notification();
		Object connection = getAttribute("connection");
		if (connection instanceof Database) {
			Database db = (Database) connection;
			for (String name : db.getSettingNames())
				info.set(name, db.getSetting(name));
		}
		for (String name : inputs.getKeys())
			if (inputs.getValueCount(name) == 1)
				info.set(name, inputs.getString(name));
		return info;
	}

	/** The alias the running query gives the column in its select list, or null. */
	public String getDisplayName(String column) {
		Object query = getAttribute("query");
		if (query instanceof Query) {
			for (QueryNode node : ((Query) query).getColumns()) {
				if (!(node instanceof FunctionCall) && column != null && column.equalsIgnoreCase(node.getName()))
					return node.getAlias();
			}
		}
		return null;
	}

	public Notification getCurrentRecord() {
		return currentRecord;
	}

	public void setCurrentRecord(Notification record) {
		currentRecord = record;
	}

	/** Hands the current record on and starts a new one. */
	public void pushRecord() throws ProcessingException {
		Notification record = currentRecord;
		currentRecord = new Notification();
		if (handler != null)
			handler.processRow(record);
		else
			rows.add(record);
	}

	/** The records pushed while no handler was set. */
	public List<Notification> getRows() {
		return rows;
	}
}
