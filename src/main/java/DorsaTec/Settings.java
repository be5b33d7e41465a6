package DorsaTec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program-wide settings, read by key; a connection's settings of the same names are taken in
 * with load.
 */
public class Settings {
	public static final Settings current = new Settings();

	private final Map<SettingKey, String> values = new ConcurrentHashMap<>();

	/** The setting's text, or null when it is not set. */
	public String getString(SettingKey key) {
		return values.get(key);
	}

	/** The setting's text, or null; the Dialect setting names the SQL dialect of generated text. */
	public Object getValue(SettingKey key) {
		return getString(key);
	}

	/** true for "true", "yes", "y" or "1"; false for other text or when it is not set. */
	public boolean getBoolean(SettingKey key) {
		String value = getString(key);
		if (value == null) {
			return false;
		}
		value = value.trim().toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1");
	}

	/** Sets the key's text; null unsets it. */
	public void set(SettingKey key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/** Takes in each setting of the connection that is named like a key. */
	public void load(ConnectionConfig config) {
		for (SettingKey key : SettingKey.values()) {
			String value = config.getSetting(key.name());
			if (value != null) {
				set(key, value);
			}
		}
	}
}
