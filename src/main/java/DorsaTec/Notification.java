package DorsaTec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record of named values. Names are matched ignoring case and keep the spelling they were first
 * written with. A name may hold several values: a name ending in '#' appends a value under the
 * name without the '#', and several values read back through getValue comma-joined.
 */
public class Notification {
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

	private static String key(String name) {
		return name.toLowerCase();
	}

	private static boolean isList(String name) {
		return name.endsWith("#");
	}

	private static String baseName(String name) {
		return isList(name) ? name.substring(0, name.length() - 1) : name;
	}

	private List<String> slot(String name) {
		String base = baseName(name);
		List<String> list = values.get(key(base));
		if (list == null) {
			list = new ArrayList<String>();
			values.put(key(base), list);
			names.put(key(base), base);
		}
		return list;
	}

	/** Appends a value to the name. */
	public void add(String name, String value) {
		slot(name).add(value);
	}

	/** Replaces the value of the name; a name ending in '#' appends instead. */
	public void set(String name, String value) {
		List<String> list = slot(name);
		if (!isList(name))
			list.clear();
		list.add(value);
	}

	public void setProperty(String name, String value) throws ProcessingException {
		set(name, value);
	}

	/** Sets the value at index, filling the slots before it with null. */
	public void setIndexedProperty(String name, String value, int index) throws ProcessingException {
		List<String> list = slot(name);
		while (list.size() <= index)
			list.add(null);
		list.set(index, value);
	}

	public Iterable<String> getKeys() {
		return new ArrayList<String>(names.values());
	}

	public int getValueCount(String name) {
		List<String> list = values.get(key(baseName(name)));
		return list == null ? 0 : list.size();
	}

	/** The value, or null when the name is absent; several values come back comma-joined. */
	public String getValue(String name) throws ProcessingException {
		return getString(name);
	}

	public String getString(String name) {
		List<String> list = values.get(key(baseName(name)));
		if (list == null || list.isEmpty())
			return null;
		if (list.size() == 1)
			return list.get(0);
		StringBuilder sb = new StringBuilder();
		for (String v : list) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(v == null ? "" : v);
		}
		return sb.toString();
	}

	public String getAttribute(String name) {
		return getString(name);
	}

	/** The value at index (0-based), or null when there is none. */
	public String getValueAt(String name, int index) {
		List<String> list = values.get(key(baseName(name)));
		return list == null || index < 0 || index >= list.size() ? null : list.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : names.entrySet()) {
			if (sb.length() > 1)
				sb.append(", ");
			sb.append(e.getValue()).append('=').append(getString(e.getValue()));
		}
		return sb.append('}').toString();
	}
}
