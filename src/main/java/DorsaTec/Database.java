package DorsaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A connection to the data: its settings (names in any case) and its log.
 */
public class Database implements ConnectionConfig, LogSink {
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
	 * The columns of a table: for a built-in table the column records HubspotListColumns gives
	 * (read once per connection), else as its rows give them: SELECT * with no rows, run through
	 * the engine.
	 */
	public PropertyDefinition[] getColumns(String catalog, String schema, String table) throws Exception {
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
		select.getColumns().add(new QueryOrder(null));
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

	/** The tables of the connection: the built-in ones. */
	@Override
	public List<TableMetadata> getTables(String catalog, String schema) {
		return TableCatalog.forSchema(getCatalog(), getSchema()).getTables();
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
}
