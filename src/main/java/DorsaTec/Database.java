package DorsaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A connection to the data: its settings (names in any case) and its log.
 */
public class Database implements ConnectionConfig, LogSink, Connection {
	private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Vector<String> pendingLog = new Vector<>();
	private AsyncFileWriter logWriter;
	private DataStore cache;
	private final Map<String, PropertyDefinition[]> columnCache = new TreeMap<>();

	public Database(Map<?, ?> settings) {
		for (Map.Entry<?, ?> setting : settings.entrySet()) {
			this.settings.put(String.valueOf(setting.getKey()), setting.getValue() == null ? "" : String.valueOf(setting.getValue()));
		}
	}

	@Override
	public String getSetting(String name) {
		return settings.get(name);
	}

	@Override
	public Iterable<String> getSettingNames() {
		List<String> names = new ArrayList<>();
		for (String name : settings.keySet()) {
			names.add(name.toLowerCase());
		}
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
		if (value == null || value.trim().isEmpty()) {
			return def;
		}
		value = value.trim().toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1");
	}

	public boolean getBooleanProperty(String name, boolean def) {
		return getBoolean(name, def);
	}

	public boolean getBooleanOption(String name, boolean def) {
		return getBoolean(name, def);
	}

	/** Whether parse errors of recognized commands are let through (setting Lenient). */
	public boolean isLenient() {
		return getBoolean("Lenient", false);
	}

	/** The catalog this connection's tables belong to (setting Catalog, else the database name). */
	public String getCatalog() {
		String catalog = getSetting("Catalog");
		return StringUtils.isNullOrEmpty(catalog) ? getDatabaseName() : catalog;
	}

	public String getSchema() {
		String schema = getSetting("Schema");
		return StringUtils.isNullOrEmpty(schema) ? "dbo" : schema;
	}

	public String getDatabaseName() {
		String name = getSetting("Database");
		return StringUtils.isNullOrEmpty(name) ? "HubSpot" : name;
	}

	/** The folder of the table scripts (setting Location), or null. */
	public String getLocation() {
		return getSetting("Location");
	}

	/**
	 * Appends a line to the log file named by the Logfile setting when the level is at most the
	 * Verbosity setting (default 1); the file is written in the background and restarted when it
	 * grows past MaxLogFileSize bytes (default 100 MB).
	 */
	public void log(String message, int level) {
		String file = getSetting("Logfile");
		if (StringUtils.isNullOrEmpty(file) || level > StringUtils.toInt(getSetting("Verbosity"), 1)) {
			return;
		}
		synchronized (pendingLog) {
			pendingLog.add(message);
			if (logWriter == null || logWriter.isStopped()) {
				logWriter = new AsyncFileWriter(file, StringUtils.toLong(getSetting("MaxLogFileSize"), 100L * 1024 * 1024), pendingLog);
				Thread thread = new Thread(logWriter, "log-writer");
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/** The server's @@ variables, by upper-case name. */
	public Map<String, Object> getRoot() {
		Map<String, Object> root = new TreeMap<>();
		root.put("@@MAX_PRECISION", 38);
		root.put("@@SERVERNAME", SessionContext.SERVER_NAME);
		return root;
	}

	public DataStore getDataStore() {
		return new DataStore(getSetting("CacheLocation"));
	}

	/** The local store whose connection is the cache database; one for the connection's life. */
	public synchronized DataStore getCache() {
		if (cache == null) {
			cache = getDataStore();
		}
		return cache;
	}

	/** Runs parsed commands through the SQL engine. */
	public CommandExecutor getExecutor() {
		return new CommandExecutor(this);
	}

	/**
	 * The columns of a table: the attr columns of its table script under Location; for a built-in
	 * table the column records HubspotListColumns gives (read once per connection); else as its
	 * rows give them: SELECT * with no rows, run through the engine.
	 */
	public PropertyDefinition[] getColumns(String catalog, String schema, String table) throws Exception {
		String script = getScriptPath(table);
		if (script != null) {
			List<PropertyDefinition> columns = new ArrayList<>();
			for (Item attr : Script.load(script).getColumns()) {
				Notification record = new Notification();
				for (String name : attr.getNames(null, false)) {
					record.set(name, attr.getValue(name));
				}
				record.set("ColumnName", attr.getValue("name"));
				record.set("SystemDataType", attr.getValue("xs:type"));
				record.set("IsKey", attr.getValue("key"));
				record.set("IsReadOnly", attr.getValue("readonly"));
				record.set("ColumnSize", attr.getValue("columnsize"));
				record.set("NumericPrecision", attr.getValue("precision"));
				record.set("NumericScale", attr.getValue("scale"));
				columns.add(new PropertyDefinition(new QualifiedName(table).getName(), record));
			}
			return columns.toArray(new PropertyDefinition[0]);
		}
		String builtIn = TableCatalog.forSchema(getSchema()).resolveTable(table);
		if (builtIn != null) {
			synchronized (columnCache) {
				PropertyDefinition[] known = columnCache.get(builtIn.toLowerCase());
				if (known == null) {
					Notification in = new Notification();
					in.set("tablename", builtIn);
					Notification[] records = new ActionParams(this, null).executeAll(new HubspotListColumns(), in, null);
					known = new PropertyDefinition[records.length];
					for (int i = 0; i < records.length; i++) {
						known[i] = new PropertyDefinition(builtIn, records[i]);
					}
					columnCache.put(builtIn.toLowerCase(), known);
				}
				return known.clone();
			}
		}
		SelectStatement select = new SelectStatement();
		select.getColumns().add(new AllColumns(null));
		select.setTable(new QualifiedName(catalog, schema, table));
		select.setLimit(0);
		CommandResult rows = getExecutor().execute(new CommandRequest(new Query(null, select, QueryType.SELECT), 1), null, 0);
		try {
			if (!(rows instanceof RowSource)) {
				throw DriverException.create("Database", "The table {0} gives no column information.", new Object[] { table });
			}
			ColumnMeta[] columns = ((RowSource) rows).getColumns();
			PropertyDefinition[] result = new PropertyDefinition[columns.length];
			for (int i = 0; i < columns.length; i++) {
				result[i] = new PropertyDefinition(table, columns[i].name, columns[i].isKey);
			}
			return result;
		} finally {
			rows.close();
		}
	}

	/** The table script of a table under Location (Table.rsd), or null when there is none. */
	public String getScriptPath(String table) {
		String folder = resolvePath(getLocation(), false);
		if (folder == null || table == null) {
			return null;
		}
		String path = StringUtils.combinePath(folder, StringUtils.qualifyName(null, table));
		return StringUtils.fileExists(path) ? path : null;
	}

	/** The tables of the connection: the built-in ones and the table scripts under Location. */
	@Override
	public List<TableMetadata> getTables(String catalog, String schema) {
		TableCatalog tables = new TableCatalog();
		for (TableMetadata t : TableCatalog.forSchema(getCatalog(), getSchema()).getTables()) {
			if ("TABLE".equals(t.getType())) {
				tables.add(t);
			}
		}
		String folder = resolvePath(getLocation(), false);
		for (String path : folder == null ? new String[0] : StringUtils.listFiles(folder, "*.rsd")) {
			String name = new java.io.File(path).getName();
			name = name.substring(0, name.length() - ".rsd".length());
			if (!tables.contains(name)) {
				tables.add(new TableMetadata(getCatalog(), getSchema(), name, "TABLE", ""));
			}
		}
		return tables.getTables();
	}

	/** The views of the connection; the built-in tables include none. */
	@Override
	public List<TableMetadata> getViews(String catalog, String schema) {
		return new ArrayList<>();
	}

	/** The tables named table in any case, all tables for a null or empty name. */
	public TableCatalog getTableDetails(String catalog, String schema, String table, boolean exact) {
		return select(getTables(catalog, schema), table);
	}

	public TableCatalog getViewDetails(String catalog, String schema, String table, boolean exact) {
		return select(getViews(catalog, schema), table);
	}

	public TableCatalog listTables(String catalog, String schema, String table) {
		return getTableDetails(catalog, schema, table, true);
	}

	private static TableCatalog select(List<TableMetadata> all, String table) {
		TableCatalog found = new TableCatalog();
		for (TableMetadata t : all) {
			if (StringUtils.isNullOrEmpty(table) || t.getName().equalsIgnoreCase(table)) {
				found.add(t);
			}
		}
		return found;
	}

	/** The connection's settings of the SettingKey names. */
	public Settings getConfiguration() {
		Settings settings = new Settings();
		settings.load(this);
		return settings;
	}

	public Driver getDriver() {
		return new Driver(this);
	}

	/** The folder the program runs in. */
	public String getRuntimePath() {
		return System.getProperty("user.dir");
	}

	/** path as an absolute path, relative names taken under the runtime folder; null stays null. */
	public String resolvePath(String path, boolean create) {
		if (StringUtils.isNullOrEmpty(path)) {
			return null;
		}
		java.io.File f = new java.io.File(path);
		if (!f.isAbsolute()) {
			f = new java.io.File(getRuntimePath(), path);
		}
		if (create) {
			f.mkdirs();
		}
		return f.getPath();
	}

	/** The size of text columns without one (setting DefaultColumnSize, 2000 by default). */
	public int getDefaultColumnSize() {
		return StringUtils.toInt(getSetting("DefaultColumnSize"), 2000);
	}

	/** Whether a repeated value is one column rather than numbered ones (setting SingleValueColumns). */
	public boolean isSingleValueColumns() {
		return getBoolean("SingleValueColumns", false);
	}

	/** The column entries of a built-in table; none for other names. */
	public MetadataResult getColumnMetadata(String catalog, String schema, String table) throws Exception {
		MetadataResult result = new MetadataResult();
		String name = TableCatalog.forSchema(getSchema()).resolveTable(table);
		if (name != null && getTableDetails(catalog, schema, name, true).count() > 0) {
			PropertyDefinition[] columns = getColumns(catalog, schema, name);
			for (int i = 0; i < columns.length; i++) {
				result.addColumn(getCatalog(), getSchema(), name, columns[i].getName(), columns[i].getColumnSize(), i + 1, columns[i].getDataType());
			}
		}
		return result;
	}

	/** The columns of the table, under its name in lower case. */
	public java.util.Hashtable<String, PropertyMap> getTableSchemas(QualifiedName table) throws Exception {
		java.util.Hashtable<String, PropertyMap> schemas = new java.util.Hashtable<String, PropertyMap>();
		schemas.put(table.getName().toLowerCase(), new PropertyMap(getColumns(table.getCatalog(), table.getSchema(), table.getName())));
		return schemas;
	}
}
