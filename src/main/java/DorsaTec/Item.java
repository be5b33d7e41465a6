package DorsaTec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An ordered bag of named values; a name may hold several values. Names are kept in lower case,
 * so lookups ignore case. Names starting with '_' are hidden: listings and getValues skip them
 * unless asked for hidden names. "name#n" addresses the n-th value (1-based) and "name#" appends.
 * The namespace of a prefix is kept under the hidden name "_xmlns:prefix".
 */
public class Item {
	private final LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();

	public Item() {
	}

	private static String key(String name) {
		return name.toLowerCase();
	}

	private static boolean hidden(String name) {
		return name.startsWith("_");
	}

	/** Names matching the '*' pattern (null for all), in the order they were first set. */
	public Vector<String> getNames(String pattern, boolean includeHidden) {
		Vector<String> names = new Vector<String>();
		for (Map.Entry<String, Vector<String>> e : values.entrySet()) {
			if ((includeHidden || !hidden(e.getKey())) && WildcardMatcher.matches(e.getKey(), pattern))
				names.add(e.getKey());
		}
		return names;
	}

	public Vector<String> getNames(String pattern) {
		return getNames(pattern, false);
	}

	/** All values of a name, or null when the name is absent (or hidden and not asked for). */
	public Vector<String> getValues(String name, boolean includeHidden) {
		if (name == null || (!includeHidden && hidden(name)))
			return null;
		Vector<String> v = values.get(key(name));
		return v == null ? null : new Vector<String>(v);
	}

	public void setValues(String name, Vector values) {
		if (values == null) {
			this.values.remove(key(name));
			return;
		}
		Vector<String> v = new Vector<String>();
		for (Object o : values)
			v.add(o == null ? null : o.toString());
		this.values.put(key(name), v);
	}

	public void addValue(String name, String value) {
		values.computeIfAbsent(key(name), k -> new Vector<String>()).add(value);
	}

	/** The value at a 1-based position, or null when there is none. */
	public String getValueAt(String name, int pos) {
		Vector<String> v = values.get(key(name));
		return v == null || pos < 1 || pos > v.size() ? null : v.get(pos - 1);
	}

	/** Sets the only value of a name; "name#n" sets the n-th value and "name#" adds one. */
	public void setValue(String name, String value) {
		int hash = name.lastIndexOf('#');
		if (hash < 0 || !name.substring(hash + 1).matches("[0-9]*")) {
			Vector<String> v = new Vector<String>();
			v.add(value);
			values.put(key(name), v);
			return;
		}
		String base = name.substring(0, hash);
		String pos = name.substring(hash + 1);
		if (pos.isEmpty()) {
			addValue(base, value);
			return;
		}
		int n = Integer.parseInt(pos);
		if (n < 1)
			throw new IllegalArgumentException("Value positions start at 1: " + name);
		Vector<String> v = values.computeIfAbsent(key(base), k -> new Vector<String>());
		while (v.size() < n)
			v.add(null);
		v.set(n - 1, value);
	}

	public void set(String name, String value) {
		setValue(name, value);
	}

	/** The first value of a name, or null. */
	public String getValue(String name, boolean includeHidden) {
		Vector<String> v = getValues(name, includeHidden);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	public String getValue(String name) {
		return getValue(name, true);
	}

	public int count(String name) {
		Vector<String> v = values.get(key(name));
		return v == null ? 0 : v.size();
	}

	public String getNamespaceUri(String prefix) {
		return getValue("_xmlns:" + prefix, true);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
