package DorsaTec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The "rsbProfile" operation: keeps named profiles, in a properties file when a path is given
 * and in memory otherwise. The input's action is get, update (store each profile:NAME value)
 * or delete (drop each profile:NAME); every call answers one record with all stored profiles
 * as profile:NAME.
 */
public class ProfileOp implements ScriptOp {
	private final String path;
	private final Properties memory = new Properties();

	public ProfileOp(String path) {
		this.path = path;
	}

	@Override
	public void execute(ScriptRuntime out, Item input, RecordListener records, Item response) throws HubspotException {
		Item record;
		// Runtimes on the same file share one lock, so no update is lost between them.
		synchronized (path == null ? this : ProfileOp.class) {
			record = update(out, input);
		}
		records.onResult(out, record);
	}

	private Item update(ScriptRuntime out, Item input) throws HubspotException {
		Properties profiles = load();
		String action = input.getValue("action");
		if (action == null)
			action = "get";
		if (action.equalsIgnoreCase("update") || action.equalsIgnoreCase("delete")) {
			for (String name : input.getNames("profile:*")) {
				String key = name.substring("profile:".length());
				if (action.equalsIgnoreCase("update"))
					profiles.setProperty(key, input.getValue(name) == null ? "" : input.getValue(name));
				else
					profiles.remove(key);
			}
			save(profiles);
		} else if (!action.equalsIgnoreCase("get")) {
			throw new ScriptException("rsbProfile", "Unknown action '" + action + "'.");
		}
		Item record = out.createItem();
		for (String key : new TreeSet<String>(profiles.stringPropertyNames()))
			record.set("profile:" + key, profiles.getProperty(key));
		return record;
	}

	private Properties load() throws HubspotException {
		if (path == null)
			return memory;
		Properties p = new Properties();
		File f = new File(path);
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				throw new ScriptException("rsbProfile", "Cannot read " + path + ": " + e.getMessage());
			}
		}
		return p;
	}

	private void save(Properties p) throws HubspotException {
		if (path == null)
			return;
		try (OutputStream o = new FileOutputStream(path)) {
			p.store(o, null);
		} catch (IOException e) {
			throw new ScriptException("rsbProfile", "Cannot write " + path + ": " + e.getMessage());
		}
	}
}
