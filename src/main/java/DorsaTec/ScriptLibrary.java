package DorsaTec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The named items of one script file: each top-level element with a name attribute. Libraries
 * are imported into it with rsb:import; names resolve through the imports first and then to
 * its own items.
 */
public class ScriptLibrary implements ImportScope {
	private final String path;
	private final Map<String, MetadataItem> items = new HashMap<String, MetadataItem>();
	private final Map<String, ScriptLibrary> loaded = new HashMap<String, ScriptLibrary>();
	private final ImportResolver imports = new ImportResolver(this, this);

	public ScriptLibrary(String path, Element root) {
		this.path = path;
		for (Element e : root.getChildren()) {
			String name = e.getAttribute("name");
			int type = e.name.equalsIgnoreCase("rsb:script") ? MetadataItem.SCRIPT
					: e.name.equalsIgnoreCase("rsb:info") ? MetadataItem.INFO : MetadataItem.ANY;
			if (name != null && type != MetadataItem.ANY)
				items.put(type + ":" + name.toLowerCase(), new MetadataItem(name, type, e, imports));
		}
	}

	/** The resolver of this library's imports; its last resort is this library's own items. */
	public ImportScope getImports() {
		return imports;
	}

	/**
	 * The library of a file, relative to this library's folder when it is not absolute; null
	 * when there is no such file.
	 */
	public ScriptLibrary findImport(String fileName) throws ProcessingException {
		File f = new File(fileName);
		if (!f.isAbsolute() && path != null && new File(path).getParentFile() != null)
			f = new File(new File(path).getParentFile(), fileName);
		if (!f.isFile())
			return null;
		String key = f.getAbsolutePath();
		ScriptLibrary lib = loaded.get(key);
		if (lib == null) {
			lib = Script.load(f.getPath()).getLibrary();
			loaded.put(key, lib);
		}
		return lib;
	}

	/** An item of this library by full name and type (ANY matches either type), or null. */
	public MetadataItem findItem(String fullName, int itemType) {
		if (itemType != MetadataItem.ANY)
			return items.get(itemType + ":" + fullName.toLowerCase());
		MetadataItem m = items.get(MetadataItem.SCRIPT + ":" + fullName.toLowerCase());
		return m != null ? m : items.get(MetadataItem.INFO + ":" + fullName.toLowerCase());
	}

	@Override
	public void addImport(String fileName, String prefix, String namespace) throws ProcessingException {
		imports.addImport(fileName, prefix, namespace);
	}

	@Override
	public MetadataItem resolve(String itemName, int itemType) {
		return findItem(itemName, itemType);
	}
}
