package DorsaTec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON reply into records. The document is rooted at /json, an object member is a child
 * element, and the elements of an array repeat the array's path (so a root array gives one /json
 * element per item); '*' in a path matches any member. Each element at the repeat path becomes a
 * record: its leaves named by their path below it with '/' written '_', an array of scalars as one
 * comma-joined value. Static xpaths add single values and aggregate xpaths add the JSON text of a
 * subtree; either is read from the record's own ancestor when it lies on the path, otherwise from
 * the document.
 */
public class ResultAggregator {
	public static final int DEFAULT_OUTPUT_MODE = 0;

	private final ActionContext context;
	private ActionResultHandler handler;
	private Hashtable aggregates = new Hashtable();
	private String aggregateFormat = "json";
	private int outputMode = DEFAULT_OUTPUT_MODE;
	private String subRepeatPath;

	private static final class Node {
		final String path;
		final JsonElement element;
		final Node parent;

		Node(String path, JsonElement element, Node parent) {
			this.path = path;
			this.element = element;
			this.parent = parent;
		}
	}

	public ResultAggregator(ActionContext context) {
		this.context = context;
	}

	public void setHandler(ActionResultHandler handler) {
		this.handler = handler;
	}

	/** xpath to output name. */
	public void setAggregates(Hashtable aggregates) {
		this.aggregates = aggregates;
	}

	public void setAggregateFormat(String format) {
		this.aggregateFormat = format;
	}

	public void setOutputMode(int mode) {
		this.outputMode = mode;
	}

	/** A path below each repeat element; each element there gives its own record. */
	public void setSubRepeatPath(String path) {
		this.subRepeatPath = path;
	}

	/**
	 * Pushes one record per element at repeatXpath to the handler. statics maps xpath to output
	 * name; several xpaths may share a name. With arraysRepeat false an array is one element.
	 */
	public void process(String body, Hashtable statics, String repeatXpath, boolean arraysRepeat) throws HubspotException {
		if (!"json".equalsIgnoreCase(aggregateFormat))
			throw new ApiException("ResultAggregator", "Unsupported aggregate format: " + aggregateFormat);
		if (outputMode != DEFAULT_OUTPUT_MODE)
			throw new ApiException("ResultAggregator", "Unsupported output mode: " + outputMode);
		JsonElement root;
		try {
			root = JsonParser.parseString(body == null ? "" : body);
		} catch (JsonParseException e) {
			throw new ApiException("ResultAggregator", "The reply is not valid JSON: " + e.getMessage());
		}
		List<Node> nodes = new ArrayList<Node>();
		collect(root, "/json", null, arraysRepeat, nodes);
		String[] repeat = segments(repeatXpath);
		for (Node node : nodes) {
			if (!matches(segments(node.path), repeat))
				continue;
			if (StringUtils.isNullOrEmpty(subRepeatPath)) {
				emit(record(node), node, statics, arraysRepeat);
				continue;
			}
			String[] sub = segments(node.path + (subRepeatPath.startsWith("/") ? "" : "/") + subRepeatPath);
			boolean any = false;
			for (Node child : nodes) {
				if (child != node && isBelow(child, node) && matches(segments(child.path), sub)) {
					Notification rec = record(node);
					Notification own = record(child);
					for (String name : own.getKeys())
						rec.set(name, own.getString(name));
					emit(rec, child, statics, arraysRepeat);
					any = true;
				}
			}
			if (!any)
				emit(record(node), node, statics, arraysRepeat);
		}
	}

	private void emit(Notification rec, Node node, Hashtable statics, boolean arraysRepeat) throws HubspotException {
		for (Object o : statics.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			List<JsonElement> found = resolve(node, (String) e.getKey(), arraysRepeat);
			for (JsonElement el : found) {
				if (el.isJsonPrimitive()) {
					rec.set((String) e.getValue(), el.getAsString());
					break;
				}
			}
		}
		for (Object o : aggregates.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			List<JsonElement> found = resolve(node, (String) e.getKey(), false);
			if (found.size() == 1)
				rec.set((String) e.getValue(), found.get(0).toString());
			else if (found.size() > 1) {
				JsonArray all = new JsonArray();
				for (JsonElement el : found)
					all.add(el);
				rec.set((String) e.getValue(), all.toString());
			}
		}
		context.setCurrentRecord(rec);
		if (handler != null)
			handler.handleRecord(context);
		else
			context.pushRecord();
	}

	private static void collect(JsonElement el, String path, Node parent, boolean arraysRepeat, List<Node> out) {
		if (el.isJsonArray() && arraysRepeat) {
			for (JsonElement item : el.getAsJsonArray())
				collect(item, path, parent, arraysRepeat, out);
			return;
		}
		if (el.isJsonNull())
			return;
		Node node = new Node(path, el, parent);
		out.add(node);
		if (el.isJsonObject())
			for (Map.Entry<String, JsonElement> m : el.getAsJsonObject().entrySet())
				collect(m.getValue(), path + "/" + m.getKey(), node, arraysRepeat, out);
	}

	private static Notification record(Node node) {
		Notification rec = new Notification();
		if (node.element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : node.element.getAsJsonObject().entrySet())
				flatten(m.getValue(), m.getKey(), rec);
		} else
			flatten(node.element, node.path.substring(node.path.lastIndexOf('/') + 1), rec);
		return rec;
	}

	private static void flatten(JsonElement el, String name, Notification rec) {
		if (el.isJsonPrimitive())
			rec.add(name, el.getAsString());
		else if (el.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : el.getAsJsonObject().entrySet())
				flatten(m.getValue(), name + "_" + m.getKey(), rec);
		} else if (el.isJsonArray()) {
			JsonArray array = el.getAsJsonArray();
			StringBuilder scalars = new StringBuilder();
			boolean allScalars = true;
			for (JsonElement item : array) {
				if (!item.isJsonPrimitive()) {
					allScalars = false;
					break;
				}
				if (scalars.length() > 0)
					scalars.append(',');
				scalars.append(item.getAsString());
			}
			if (allScalars && array.size() > 0)
				rec.add(name, scalars.toString());
			else if (!allScalars)
				for (JsonElement item : array)
					flatten(item, name, rec);
		}
	}

	/** Elements at xpath, read from the nearest ancestor-or-self of node on the path, else the document. */
	private static List<JsonElement> resolve(Node node, String xpath, boolean arraysRepeat) {
		String[] target = segments(xpath);
		Node from = node;
		while (from != null && !isPrefix(segments(from.path), target))
			from = from.parent;
		List<JsonElement> current = new ArrayList<JsonElement>();
		int start;
		if (from == null) {
			Node top = node;
			while (top.parent != null)
				top = top.parent;
			if (!target[0].equals("json"))
				return current;
			current.add(top.element);
			start = 1;
		} else {
			current.add(from.element);
			start = segments(from.path).length;
		}
		for (int i = start; i < target.length; i++) {
			List<JsonElement> next = new ArrayList<JsonElement>();
			for (JsonElement el : current)
				step(el, target[i], next);
			current = next;
		}
		if (arraysRepeat) {
			List<JsonElement> flat = new ArrayList<JsonElement>();
			for (JsonElement el : current)
				if (el.isJsonArray())
					el.getAsJsonArray().forEach(flat::add);
				else
					flat.add(el);
			return flat;
		}
		return current;
	}

	private static void step(JsonElement el, String name, List<JsonElement> out) {
		if (el.isJsonArray()) {
			for (JsonElement item : el.getAsJsonArray())
				step(item, name, out);
		} else if (el.isJsonObject()) {
			JsonObject obj = el.getAsJsonObject();
			if (name.equals("*"))
				out.addAll(obj.asMap().values());
			else if (obj.has(name) && !obj.get(name).isJsonNull())
				out.add(obj.get(name));
		}
	}

	private static boolean isBelow(Node child, Node ancestor) {
		for (Node n = child.parent; n != null; n = n.parent)
			if (n == ancestor)
				return true;
		return false;
	}

	private static String[] segments(String path) {
		String p = path == null ? "" : path.trim();
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p.isEmpty() ? new String[0] : p.split("/");
	}

	private static boolean matches(String[] path, String[] pattern) {
		return path.length == pattern.length && isPrefix(path, pattern);
	}

	/** Whether path (concrete) is a prefix of pattern, where '*' in pattern matches any step. */
	private static boolean isPrefix(String[] path, String[] pattern) {
		if (path.length > pattern.length)
			return false;
		for (int i = 0; i < path.length; i++)
			if (!pattern[i].equals("*") && !pattern[i].equals(path[i]))
				return false;
		return true;
	}
}
