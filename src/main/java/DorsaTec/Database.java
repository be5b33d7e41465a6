package DorsaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection: its settings, looked up ignoring case.
 */
public class Database {
	private final TreeMap<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public Database(Map<String, String> settings) {
		if (settings != null)
			this.settings.putAll(settings);
	}

	/** The setting's value, or null when it is not set. */
	public String getSetting(String name) {
		return name == null ? null : settings.get(name);
	}

	/** The names of the settings, lower case. */
	public Iterable<String> getSettingNames() {
		List<String> names = new ArrayList<String>();
		for (String name : settings.keySet())
			names.add(name.toLowerCase());
		return names;
	}

	public String getProperty(String name) {
		return getSetting(name);
	}

	public String get(String name) {
		return getSetting(name);
	}

	/** true for "true", "yes", "y" or "1", false for other text, def when the setting is empty. */
	public boolean getBoolean(String name, boolean def) {
		String value = getSetting(name);
		if (value == null || value.trim().isEmpty())
			return def;
		value = value.trim().toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1");
	}

	public boolean getBooleanProperty(String name, boolean def) {
		return getBoolean(name, def);
	}

	/** Whether parse errors of recognized commands are let through (setting Lenient). */
	public boolean isLenient() {
		return getBoolean("Lenient", false);
	}

	public DataStore getDataStore() {
		return new DataStore(getSetting("CacheLocation"));
	}
}
