/*
 * Abstract base for statements that send query requests through an HTTP client and turn the
 * returned notification rows into result objects. executeQuery or executeIterator maps the query
 * to an OP_ code and calls executeCached or executeCachedBatch, which reuse a recorded handler
 * from Registry.cache when one exists. Those call executeRequestList or executeRequestListBatch,
 * which create or reset httpClient, set headers through applyRequestHeaders, retry on
 * RetryableException and collect rows. buildResult or buildResultFromBatch then shapes the rows
 * according to the schema mode. The IteratorMode setting chooses between the list path and the
 * streaming batch path. The pager, the HTTP client and the lazily read maxPrecision, ignoredTypes
 * and schemaProvider values are instance state shared across calls.
 */
package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Concrete subclasses supply metadata, transaction and cursor operations. This base holds the
 * request, retry, paging and result-building logic that they share.
 */
public abstract class AbstractStatement implements ExecutableStatement, ParentStatement, OuterLink {

   /**
    * updatePager reads the next-page link from the last returned row under this key. It then
    * copies the link into the header table under the same key, so the following request carries
    * it.
    */
   public static final String ROWS_NEXT_KEY = "rows@next";

   public static final int OP_SELECT = 0;
   public static final int OP_INSERT = 1;
   public static final int OP_UPDATE = 2;
   public static final int OP_DELETE = 3;
   public static final int OP_GETDELETED = 4;
   
   public static final int FLAG_16 = 0x10;
   public static final int FLAG_256 = 0x100;
   public static final int FLAG_4096 = 0x1000;
   public static final int FLAG_65536 = 0x10000;
   public static final int FLAG_1048576 = 0x100000;
   public static final int FLAG_16777216 = 0x1000000;

   /**
    * Paging state for the current result. updatePager sets it, clearPager clears it, and it is
    * also cleared when a call returns no rows or when schema-only mode discards the rows.
    * buildResult attaches it to the QueryResult when it is non-null.
    */
   private Pager pager = null;

   /**
    * parent is the next statement down the chain, and calls such as executeRequest and
    * setConnection are forwarded to it. outer is set by whichever statement wraps this one, and
    * findStatementParent follows outer links upward.
    */
   protected ParentStatement parent;
   protected OuterLink outer;

   /**
    * Holds UNSET until the first applyMaxPrecision call reads the "maxprecision" property. After
    * that call, 0 means no precision override.
    */
   private int maxPrecision = -1;

   /**
    * Assigned only by setConnection. Most methods dereference it, so setConnection must run before
    * any execute or schema call.
    */
   protected Database connection;
   /**
    * Created lazily by initClient on the first request and reset before each later request and
    * each retry.
    */
   private HttpClient httpClient;

   /**
    * Used only when neither the connection property nor the global setting gives a value of zero
    * or more. The wait is in milliseconds, because it is passed to Thread.sleep.
    */
   public static final int DEFAULT_RETRY_WAIT = 2000;
   public static final int DEFAULT_MAX_RETRIES = 4;

   /**
    * null means the "ignoretypes" property has not been read yet. An empty list means the property
    * was unset or empty, so no type is replaced.
    */
   private ArrayList<String> ignoredTypes = null;
   public static final int UNSET = -1;

   /**
    * Registers this statement as the outer link of its parent, so findStatementParent can climb
    * from the parent to wrapping statements.
    */
   protected AbstractStatement(ParentStatement parent) {
      super();
      this.parent = parent;

      if (this.parent != null) {
         this.parent.setOuter(this);
      }
   }

   @Override
   public void setOuter(OuterLink link) {
      outer = link;
   }

   @Override
   public OuterLink getOuter() {
      return outer;
   }

   /**
    * Propagates the connection down the whole parent chain. The cast requires the connection to be
    * a Database.
    */
   @Override
   public void setConnection(Connection newConn) {
      connection = (Database) newConn;
      if (parent != null) {
         parent.setConnection(newConn);
      }
   }

   /**
    * Reads the settings from the connection, so this needs setConnection to have run first.
    */
   @Override
   public Settings getSettings() {
      return connection.getConfiguration();
   }

   @Override
   public ParentStatement getParent() {
      return parent;
   }

   @Override
   public abstract boolean hasMoreRows() throws Exception;

   @Override
   public abstract void setAutoCommit(boolean v) throws Exception;

   @Override
   public abstract void open() throws Exception;

   @Override
   public abstract void close() throws Exception;

   @Override
   public abstract void reset() throws Exception;

   @Override
   public abstract int getUpdateCount() throws Exception;

   @Override
   public abstract void setFetchSize(int i) throws Exception;

   @Override
   public abstract String[] getTableNames() throws Exception;

   @Override
   public abstract TableInfo[] getTables(String schemaPattern) throws Exception;

   @Override
   public abstract KeyInfo[] getPrimaryKeys(String catalog, String table) throws Exception;

   @Override
   public abstract KeyInfo[] getForeignKeys(String catalog, String table) throws Exception;

   @Override
   public abstract Property[] getColumns(String catalog, String schemaPattern, String tableName) throws Exception;

   @Override
   public abstract IndexInfo[] getIndexes(String catalog, String table) throws Exception;

   @Override
   public abstract ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procNamePattern)
         throws Exception;

   /**
    * Forwards the request down the parent chain. The innermost statement, which has no parent,
    * returns null unless a subclass overrides this.
    */
   @Override
   public CommandResult executeRequest(CommandRequest rp) throws Exception {
      if (parent != null)
         return parent.executeRequest(rp);
      else
         return null;
   }

   @Override
   public abstract CommandResult executeBatch(CommandRequest rp, List<ParamValue> values, int compatibilityMode)
         throws Exception;

   @Override
   public abstract void commit() throws Exception;

   @Override
   public abstract void rollback() throws Exception;

   @Override
   public abstract void beginTransaction() throws Exception;

   public List<Notification> getTableInfo(String schemaName, final boolean isCollection) throws Exception {
      final Hashtable hash = new Hashtable();
      hash.put("@info", "1");
      // With OP_INSERT, applyRequestHeaders sends this info request with method POST.
      return executeByName(getSchemaPath(schemaName, isCollection), hash, OP_INSERT, CallType.CALL_INFO);
   }

   /**
    * Sends the same info request, but uses the given name as-is. executeRequestList then treats
    * the name as a script file, a path under the location or a table to resolve.
    */
   public List<Notification> getInfoForTable(String tableName) throws Exception {
      final Hashtable hash = new Hashtable();
      hash.put("@info", "1");
      return executeByName(tableName, hash, OP_INSERT, CallType.CALL_INFO);
   }

   @Override
   public QueryPlan getQueryPlan(CommandRequest rp) {
      return connection.getDriver().getQueryPlan(rp);
   }

   @Override
   public Connection getSession() {
      return connection.getDriver().getSession();
   }

   /**
    * A name that already contains a dot is taken to carry its own extension. With location
    * "/schemas", "Deals" with isCollection false gives "/schemas/Deals.rsb", while "Deals.rsd"
    * gives "/schemas/Deals.rsd".
    */
   protected String getSchemaPath(String schemaName, final boolean isCollection) {
      if (schemaName.indexOf('.') >= 0)
         return joinPath(connection.getLocation(), schemaName);
      else
         return joinPath(connection.getLocation(), schemaName) + ((isCollection) ? ".rsd" : ".rsb");
   }

   protected void clearPager() {
      pager = null;
   }

   static LogTopic LOGGER = new LogTopic(1, "GenerateSchemaFiles");

   /**
    * Makes two adjustments in turn. A "string" type whose scale is empty, missing or at most zero
    * gets the connection's default column size. Then, if maxprecision is positive, decimal, double
    * and float types get that value instead. For example, scale "0" with type "string" and a
    * default size of 2000 gives "2000", and type "Double" with maxprecision 16 gives "16". A scale
    * that does not parse leaves the original scale and skips the string default.
    */
   protected String applyMaxPrecision(String scale, String type) throws HubspotException {
      int scaleNumber = 0;

      String result = scale;

      try {
         if (scale != null)
            if (scale.length() > 0)
               scaleNumber = Integer.parseInt(result);
         // A null scale leaves scaleNumber at 0, so string columns without a scale also get the
         // default size.
         if ((scaleNumber <= 0) && (type.equalsIgnoreCase("string")))
            result = connection.getDefaultColumnSize() + "";
      } catch (Exception e) {
         // don't care
      }

      if (maxPrecision == UNSET) {
         String prop = connection.getProperty("maxprecision");

         // Set before parsing, so a bad property value raises the error only on the first call.
         // Later calls see 0 and do not read the property again.
         maxPrecision = 0;

         if (prop != null && !prop.equals("")) {
            try {
               maxPrecision = StringUtils.parseInt(prop);
            } catch (Exception e) {
               throw ErrorMessages.create("InvalidConnectionProperty",
                     "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.",
                     new Object[] { prop });
            }
         }
      }

      if (maxPrecision > 0) {
         type = type.toLowerCase();
         if (type.equals("decimal") || type.equals("double") || type.equals("float"))
            result = maxPrecision + "";
      }

      return result;
   }

   /**
    * Reads the "ignoretypes" property once, lowercases it and splits it on commas. The given type
    * is then replaced by "string" when it matches any listed entry. For example, with "date,time",
    * the type "DATE" becomes "string" and "int" stays "int".
    */
   protected String applyIgnoreTypes(String type) throws HubspotException {
      if (ignoredTypes == null) {
         ignoredTypes = new ArrayList<String>();
         String prop = connection.getProperty("ignoretypes");
         if (prop != null && !prop.equals("")) {
            prop = prop.toLowerCase();

            try {
               String[] types = StringUtils.split(prop, ',');
               for (int i = 0; i < types.length; i++)
                  ignoredTypes.add(types[i]);
            } catch (Exception fe) {
               throw ErrorMessages.create("InvalidConnectionProperty",
                     "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].",
                     new Object[] { prop });
            }
         }
      }

      String result = type;

      // An entry of "*" turns every type, including null, into "string".
      if (ignoredTypes.size() > 0) {
         // Case insensitive comparison
         if (ignoredTypes.contains("*") || (type != null && ignoredTypes.contains(type.toLowerCase())))
            result = "string";
      }

      // A null type becomes "string" even when no types are ignored.
      if (result == null)
         result = "string";

      return result;
   }

   /**
    * Builds the column map for calls that have no table schema. It first adds the COLUMN entries
    * that the connection's metadata already reports for the table. Then it adds a string column of
    * size 2000 for each key seen in the returned rows. A name already recorded in norep is not
    * added again, so a key that matches a metadata column is not repeated.
    */
   private PropertyMap buildOpsResult(String catalog, String schema, String table, List<Notification> rows)
         throws Exception {

      // Columns already known for the table come from the connection's metadata
      MetadataResult mr = connection.getColumnMetadata(catalog, schema, table);

      List<Property> properties = new ArrayList<Property>();
      List<String> norep = new ArrayList<String>();

      // Add properties for all the columns
      {
         for (int j = 0; j < mr.getRowCount(); j++) {
            int col_type = mr.getEntryType(j);
            if (col_type != MetadataResult.COLUMN)
               continue;

            String cat = mr.getCatalog(j);
            String sch = mr.getSchema(j);

            // When the ReturnCatalog or ReturnSchema property is false, the metadata columns carry
            // null catalog and schema values instead of their own.
            if (!this.connection.getBooleanProperty("ReturnCatalog", true)) {
               cat = null;
            }

            if (!this.connection.getBooleanProperty("ReturnSchema", true)) {
               sch = null;
            }

            String tab_name = mr.getTableName(j);
            String col_name = mr.getColumnName(j);
            int col_size = mr.getColumnSize(j);
            int col_ordinal = mr.getOrdinal(j);
            String col_type_name = PropertyFactory.getTypeName(mr.getDataType(j));

            properties.add(PropertyFactory.create(cat, sch, tab_name, col_name, col_size + "", col_ordinal, col_type_name,
                  false, true, null, "", "", "", false, null, false));
            norep.add(col_name);
         }
      }

      // The generated columns share the table-level catalog and schema, which default to the
      // connection's values when they are not given and the matching Return property is on.
      String cat = catalog;
      String sch = schema;

      if (!connection.getBooleanProperty("ReturnCatalog", true)) {
         cat = null;
      } else {
         if (cat == null)
            cat = connection.getCatalog();
      }

      if (!connection.getBooleanProperty("ReturnSchema", true)) {
         sch = null;
      } else {
         if (sch == null)
            sch = connection.getSchema();
      }

      // Generated columns are numbered from 0, separately from the ordinals of the metadata
      // columns.
      int columnid = 0;

      // Every key of the returned rows becomes a string column; repeated keys get numbered columns
      for (Notification entry : rows) {
         for (String key : entry.getKeys()) {
            int k_length = entry.getValueCount(key);

            // In single-value mode, each key yields at most one plain column, whatever number of
            // values it has.
            if (connection.isSingleValueColumns()) {
               if (k_length > 0)
                  k_length = 1;
               else
                  k_length = 0;
            }

            // For a key with several values, such as "tag" with 3 values, this adds a "tag#"
            // column first. The loop below then adds "tag#" followed by StringUtils.formatIndex of
            // 1, 2 and 3.
            if (k_length > 1) {
               String stringKey = key + "#";
               if (!containsPattern(norep, stringKey)) {
                  Property newColumn = PropertyFactory.create(cat, sch, table, stringKey, "2000", columnid++, "string",
                        false, true, null, "", "", "", false, null, false);
                  properties.add(newColumn);
                  norep.add(stringKey);
               }
            }

            for (int i = 0; i < k_length; i++) {
               String stringKey = key;
               if (k_length > 1) {
                  stringKey = stringKey + "#" + StringUtils.formatIndex(i + 1);
               }
               if (!containsPattern(norep, stringKey)) {
                  Property newColumn = PropertyFactory.create(cat, sch, table, stringKey, "2000", columnid++, "string",
                        false, true, null, "", "", "", false, null, false);
                  properties.add(newColumn);
                  norep.add(stringKey);
               }
            }
         }
      }
      return new PropertyMap(properties.toArray(new Property[properties.size()]));
   }

   /**
    * Checks whether the name is already recorded. Each recorded name is passed to
    * StringUtils.matches as the first argument, so a duplicate is decided by that match rather
    * than by plain equality.
    */
   private boolean containsPattern(List<String> l, String part) {
      for (String entry : l) {
         if (StringUtils.matches(entry, part))
            return true;
      }
      return false;
   }

   private TableCatalog schemaProvider = null;

   /**
    * Created once and then reused. When multiple schemas are supported, it always uses the fixed
    * default schema name. Otherwise it uses the connection's schema, or that same default name
    * when the schema is empty.
    */
   protected TableCatalog getSchemaProvider() throws HubspotException {

      if (schemaProvider == null) {
         String schema = null;
         if (Settings.current.isSet(SettingKey.SupportsMultipleSchemas)) {
            schema = "HubSpot";
         } else {
            String tempSchema = connection.getSchema();
            if (StringUtils.isNullOrEmpty(tempSchema)) {
               schema = "HubSpot";
            } else {
               schema = tempSchema;
            }
         }
         schemaProvider = TableCatalog.forSchema(schema);
      }
      return schemaProvider;
   }

   /**
    * Starts from this statement's outer link, so this statement itself is never returned. It
    * returns the first Statement it finds, or null when the chain ends without one.
    */
   private Statement findStatementParent() {

      OuterLink statement = this;

      while (statement.getOuter() != null) {
         statement = statement.getOuter();
         if (statement instanceof Statement) {
            return (Statement) statement;
         }
      }
      return null;
   }

   /**
    * Runs a query on the list path. It classifies the operation, executes through the cache,
    * updates paging from the rows, optionally keeps only the first row, builds the result and logs
    * either a completed query or a completed page.
    */
   protected CommandResult executeQuery(CommandRequest rp, List<ParamValue> parameters, int compatibilityMode, String rid,
         Hashtable hash) throws Exception {

      // When iterator mode is on, the whole call is handed to the streaming version and none of
      // the code below runs.
      boolean iteratorMode = Settings.current.getBoolean(SettingKey.IteratorMode, false);
      if (iteratorMode) {
         return executeIterator(rp, parameters, compatibilityMode, rid, hash);
      }

      int operation = OP_SELECT;
      int requestType = rp.getRequestType();
      Query query = rp.getQuery();

      // Query types other than the ones listed below also stay OP_SELECT.
      if (requestType == 4 || query.isReadOnly()) {
         // Leave as OP_SELECT
      } else {
         if (query.getType() == QueryType.UPDATE)
            operation = OP_UPDATE;
         else if (query.getType() == QueryType.INSERT || query.getType() == QueryType.UPSERT)
            operation = OP_INSERT;
         else if (query.getType() == QueryType.DELETE)
            operation = OP_DELETE;
         else if (query.getType() == QueryType.GETDELETED)
            operation = OP_GETDELETED;
      }

      List<Notification> ret = null;

      Statement statement = findStatementParent();

      // Used as the start time in the page log. The query log instead uses the parent statement's
      // start time when a parent statement exists.
      long t = System.currentTimeMillis();
      // pass 'useCache' (the last param) in to 'execute' to turn on or off the caching behaviour
      ret = executeCached(rp, parameters, compatibilityMode, rid, hash, operation, CallType.CALL_TABLE_DATA, true);

      // Paging is read from the last row before any single-row truncation. The next-page link
      // therefore survives even when only the first row is returned. A page without rows ends
      // the paging.
      if (ret.size() > 0 && (operation == OP_SELECT || operation == OP_GETDELETED)) {
         // Only select and get-deleted results page. Any other operation, or an empty result,
         // clears the pager.
         updatePager(ret.get(ret.size() - 1), hash, rid, rp, parameters, System.currentTimeMillis());
      } else {
         pager = null;
      }

      if (ExecutionMode.isSingleRow(compatibilityMode) && ret.size() > 1) {
         List<Notification> tmp = new ArrayList<Notification>();
         tmp.add(ret.get(0));
         ret = tmp;
      }

      ResultWrapper result = buildResult(statement, query, requestType, compatibilityMode, ret);
      // Each result gets a fresh Pager that has no next link. This Pager is separate from the
      // pager field, which decides which log entry is written below.
      result.setPager(createPager(hash, rid, rp, parameters));

      if (pager == null) {
         if (statement != null) {
            t = statement.startTime;
         }
         PropertyLookup.logQueryExecuted(connection, SqlQuery.from(query), 0, result.getRowCount(), t);
      } else {
         PropertyLookup.logPageSuccess(connection, pager.getNextLink(), result.getRowCount(), t);
      }

      return result;
   }

   /**
    * Streaming counterpart of executeQuery. Rows arrive through a ResultBatch cursor instead of a
    * full list, and the next-page state comes from the batch rather than from the pager field.
    */
   protected CommandResult executeIterator(CommandRequest rp, List<ParamValue> parameters, int compatibilityMode, String rid,
         Hashtable hash) throws Exception {
      int operation = OP_SELECT;
      int requestType = rp.getRequestType();
      Query query = rp.getQuery();

      if (requestType == 4 || query.isReadOnly()) {
         // Leave as OP_SELECT
      } else {
         if (query.getType() == QueryType.UPDATE)
            operation = OP_UPDATE;
         else if (query.getType() == QueryType.INSERT || query.getType() == QueryType.UPSERT)
            operation = OP_INSERT;
         else if (query.getType() == QueryType.DELETE)
            operation = OP_DELETE;
         else if (query.getType() == QueryType.GETDELETED)
            operation = OP_GETDELETED;
      }

      Statement statement = findStatementParent();

      // pass 'useCache' (the last param) in to 'execute' to turn on or off the caching behaviour
      ResultBatch ret = executeCachedBatch(rp, parameters, compatibilityMode, rid, hash, operation, CallType.CALL_TABLE_DATA,
            true);

      // Passthrough applies only to request type 1 when the QueryPassthrough property parses as
      // true.
      boolean sqlViewEnabled = requestType == 1
            && StringUtils.parseBoolean(connection.getProperty("QueryPassthrough"), false);

      if (sqlViewEnabled) {
         ret.setPassthrough(true);
      }

      int retSize = ret.size();

      // Single-row mode replaces the batch with a new one that holds only the first row.
      if (ExecutionMode.isSingleRow(compatibilityMode) && retSize > 1) {
         List<Notification> ld = ret.getRows();
         List<Notification> tmp = new ArrayList<Notification>();
         tmp.add(ld.get(0));
         ret = new ResultBatch(tmp);
      }

      ResultWrapper result = buildResultFromBatch(statement, query, requestType, compatibilityMode, ret);
      result.setPager(createPager(hash, rid, rp, parameters));

      // The batch start time is recorded by executeRequestListBatch just before the request is
      // sent.
      long t = ret.getStartTime();

      if (ret.getNextPage() == null) {
         if (statement != null) {
            t = statement.startTime;
         }
         PropertyLookup.logQueryExecuted(connection, SqlQuery.from(query), 0, result.getRowCount(), t);
      } else {
         PropertyLookup.logPageSuccess(connection, ret.getNextPage().getLink(), result.getRowCount(), t);
      }

      return result;
   }

   /**
    * With ReturnCatalog on (the default), a null catalog becomes the connection's catalog. With it
    * off, the result is always null. resolveSchema below applies the same rule with ReturnSchema.
    */
   protected String resolveCatalog(String catalog) {
      String result = catalog;

      if (connection.getBooleanProperty("ReturnCatalog", true)) {
         if (catalog == null)
            result = connection.getCatalog();
      } else {
         result = null;
      }

      return result;
   }

   protected String resolveSchema(String schema) {
      String result = schema;

      if (connection.getBooleanProperty("ReturnSchema", true)) {
         if (result == null)
            result = connection.getSchema();
      } else {
         result = null;
      }

      return result;
   }

   /**
    * Returns a scale only for decimal, double and float types when both size and scale are
    * present. A scale larger than the size is lowered to the size minus one. For example, size
    * "10" with scale "12" gives "9", and size "10" with scale "2" gives "2". Non-numeric values
    * raise an invalid schema configuration error.
    */
   protected static String computeScale(String size, String scale, String typeName) throws HubspotException {
      if (scale == null || scale.equals("") || size == null || size.equals(""))
         return null;
      typeName = typeName.toLowerCase();
      if (!typeName.equals("decimal") && !typeName.equals("double") && !typeName.equals("float"))
         return null;
      try {
         int scaleI = StringUtils.parseInt(scale);
         int sizeI = StringUtils.parseInt(size);
         if (scaleI > sizeI)
            return (sizeI - 1) + "";
         else
            return scale + "";
      } catch (Exception e) {
         throw ErrorMessages.create("InvalidConnectionProperty",
               "Invalid schema configuration: The scale and size (precision) must be numeric.", new Object[0]);
      }
   }

   /**
    * For request type 4, the name comes from the EXEC procedure name, then from the CALL target,
    * then from the third element of the parsed query text. For other request types it is the
    * query's table name. In each case it falls back to an empty string.
    */
   protected static String getQueryTableName(Query query, int requestType) throws Exception {

      if (requestType == 4) {
         if (query.getExecStatement() != null) {
            return query.getExecStatement().getProcedureName();
         } else if (query.getCallStatement() != null) {
            return query.getCallStatement().getTargetName();
         } else {
            String[] qns = ParserUtil.splitName(new ParseReader(query.getText()));
            if (qns.length >= 3) {
               return qns[2];
            } else {
               return "";
            }
         }
      } else {
         if (query.getTable() != null) {
            return query.getTable().getTableName();
         } else {
            return "";
         }
      }
   }

   /**
    * Joins a location and a child path. A trailing "/" is removed first, and then a trailing
    * "db.rsc". For example, base "/data/" with child "X.rsd" gives "/data/X.rsd". A child that
    * starts with "/" is appended directly, and an empty base returns the child unchanged.
    */
   protected static String joinPath(String base, String child) {

      if (base.endsWith("/")) {
         base = base.substring(0, base.length() - 1);
      }

      if (base.endsWith("db.rsc")) {
         base = base.substring(0, base.length() - "db.rsc".length());
      }

      if (child.startsWith("/"))
         return base + child;
      else if (!StringUtils.isNullOrEmpty(base))
         return base + "/" + child;
      else
         return child;
   }

   /*
    * Executes the passed request, reusing a recorded handler from the global cache
    * when one exists for the given name and 'useCache' is set.
    */
   protected List<Notification> executeCached(CommandRequest data, List<ParamValue> values, int mode, String cacheName,
         Hashtable hash, int operation, CallType calltype, boolean useCache) throws Exception {

      // look in the cache for a recorder of this query
      // if one if found use it, otherwise call execute as normal
      ActionResultHandler recorder = null;

      // When no recorder is found, cacheName is passed on as the table name. The same string
      // therefore serves as both the cache key and the target.
      if (useCache && Registry.cache != null && Registry.cache.containsKey(cacheName)) {
         Object candidate = Registry.cache.get(cacheName);
         recorder = (ActionResultHandler) Unwrapper.unwrap(candidate);
      }

      List<Notification> notifications = null;
      if (recorder == null) {
         notifications = executeRequestList(data, values, mode, cacheName, hash, operation, calltype);

      } else {
         notifications = executeRequestList(data, values, mode, recorder, hash, operation, calltype);
      }

      return notifications;
   }

   /**
    * Runs without a request, parameters or mode, so prepareRequest receives a null query and an
    * empty query id.
    */
   protected List<Notification> executeByName(String name, Hashtable hash, int operation, CallType calltype)
         throws Exception {
      return executeRequestList(null, null, 0, name, hash, operation, calltype);
   }

   protected List<Notification> executeByRequest(ActionResultHandler handler, Hashtable hash, int operation,
         CallType calltype) throws Exception {
      return executeRequestList(null, null, 0, handler, hash, operation, calltype);
   }

   /**
    * Returns a new generator on each call. Each HttpClient therefore gets its own generator.
    */
   private static IdGenerator getLogHandler() {
      return IdFactory.create();
   }

   /**
    * Any failure while looking for the runtime directory is ignored and leaves the cache path
    * null. The bin folder is checked only when the directory itself holds no .dll files.
    */
   private void initClient() throws HubspotException {

      // Use the runtime directory (or its bin folder) when it contains native libraries
      String cachePath = null;
      try {
         String localPath = StringUtils.getDirectoryName(connection.getRuntimePath());
         if (!StringUtils.isNullOrEmpty(localPath)) {
            String binPath = StringUtils.combinePath(localPath, "bin");
            String[] files = StringUtils.listFiles(localPath, "*.dll");
            if (files.length != 0) {
               cachePath = localPath;
            } else if (StringUtils.directoryExists(binPath)) {
               files = StringUtils.listFiles(binPath, "*.dll");
               if (files.length != 0) {
                  cachePath = binPath;
               }
            }
         }
      } catch (Exception ex) {
      }

      httpClient = new HttpClient(null, cachePath, getLogHandler());
   }

   private void applyRequestHeaders(CommandRequest data, List<ParamValue> values, Query query, int mode, Hashtable hash,
         int operation, ResultCollector collector) throws HubspotException {

      String queryId = data == null ? "" : data.getQueryId();
      prepareRequest(connection, query, values, mode, queryId);
      // The batch path passes null here and receives its rows through the cursor's record listener
      // instead of a collector.
      if (collector != null) {
         httpClient.setCollector(collector);
      }

      switch (operation) {
         case OP_SELECT:
            hash.put("@x-http-method", "GET");
            break;
         case OP_INSERT:
            hash.put("@x-http-method", "POST");
            break;
         case OP_UPDATE:
            hash.put("@x-http-method", "MERGE");
            break;
         case OP_DELETE:
            hash.put("@x-http-method", "DELETE");
            break;
         case OP_GETDELETED:
            hash.put("@x-http-method", "GETDELETED");
            break;
         default:
            break;
      }

      httpClient.setHeaders(hash);
   }

   private ResultCursor executeObject(Object from, Hashtable hash, RecordListener listener) throws HubspotException {
      HttpRequest request = httpClient.getContext();
      return ResultCursor.open(request, from, null, hash, listener, true);
   }

   private void runScript(String localPath) throws HubspotException {
      HttpRequest request = httpClient.getContext();
      request.open(localPath);
   }

   /**
    * Points the session environment at the runtime path before the procedure is configured, so
    * that relative paths resolve from there. The procedure's output is not returned.
    */
   private void runProcedure(String fromValue, String table, String database) throws HubspotException {

      HttpRequest request = httpClient.getContext();
      HttpSession cs = request.getHttpSession();
      ProcedureRequest pr = new ProcedureRequest(null);
      cs.getEnvironment().useBasePath = true;
      cs.getEnvironment().basePath = connection.getRuntimePath();

      pr.configure(database, table, fromValue, null, null);
      pr.execute(cs);
   }

   /**
    * Same setup as runProcedure, but the procedure is opened as a cursor, so the rows stream to
    * the listener instead of being executed at once.
    */
   private ResultCursor executeTableRequest(String fromValue, String table, String database, Hashtable hash,
         RecordListener listener) throws HubspotException {

      HttpRequest request = httpClient.getContext();
      HttpSession cs = request.getHttpSession();
      ProcedureRequest pr = new ProcedureRequest(null);
      cs.getEnvironment().useBasePath = true;
      cs.getEnvironment().basePath = connection.getRuntimePath();

      pr.configure(database, table, fromValue, null, null);
      return ResultCursor.open(request, pr, null, hash, listener, true);
   }

   /**
    * Sends the request with retries and returns every row the collector gathered. The target may
    * be a recorded handler to replay, or a name that is resolved as a script file, a file under
    * the connection location or a table known to the schema provider.
    */
   protected List<Notification> executeRequestList(final CommandRequest data, final List<ParamValue> values, final int mode,
         final Object table, Hashtable hash, final int operation, final CallType calltype) throws Exception {

      boolean iteratorMode = Settings.current.getBoolean(SettingKey.IteratorMode, false);

      // In iterator mode, the request is routed through the batch path and its rows are returned
      // as a list, so callers get the same return type either way.
      if (iteratorMode) {
         ResultBatch batch = executeRequestListBatch(data, values, mode, table, hash, operation, calltype);
         return batch.getRows();
      }

      Query query = data == null ? null : data.getQuery();

      if (hash == null)
         hash = new Hashtable();
      if (httpClient == null)
         initClient();
      else
         httpClient.reset();
      ResultCollector collector = new ResultCollector();

      int attempt = 0;

      RetryableException lastException = null;

      // An empty or unparseable property gives -1, which means no override. The retry values then
      // come from the global settings or the defaults.
      String retryOverride = connection.getProperty("RetryWaitTime");
      int retryWaitIfFailureTimeOverride = (StringUtils.isNullOrEmpty(retryOverride) ? -1
            : StringUtils.parseInt(connection.getProperty("RetryWaitTime"), -1));
      String maxOverride = connection.getProperty("MaximumRequestRetries");
      int maximumRequestRetriesOverride = (StringUtils.isNullOrEmpty(maxOverride) ? -1
            : StringUtils.parseInt(connection.getProperty("MaximumRequestRetries"), -1));
      int retryWaitIfFailureTime = getRetryWait(retryWaitIfFailureTimeOverride);

      int maximumRequestRetries = getMaxRetries(maximumRequestRetriesOverride);

      // Main HTTP request execution block
      while (attempt < maximumRequestRetries) {
         try {
            if (attempt > 0) {
               try {
                  Thread.sleep(retryWaitIfFailureTime);
               } catch (InterruptedException _ex) {
               }
               httpClient.reset();
               connection.log(Messages.format("Retrying the request attempt number [{0}] after finding error: {1}",
                     Integer.valueOf(attempt), StringUtils.describe(lastException)), 4);
            }

            applyRequestHeaders(data, values, query, mode, hash, operation, collector);

            // Execute the request
            if (table instanceof ActionResultHandler) {
               ActionResultHandler pt = (ActionResultHandler) table;
               httpClient.replay(pt);
            } else {
               String tbName = (String) table;

               // CALL_OPERATION targets and names that already point to an existing file run as
               // scripts directly.
               if (calltype == CallType.CALL_OPERATION || StringUtils.fileExists(tbName)) {
                  runScript(tbName);
               } else {

                  String localPath = connection.resolvePath(connection.getLocation(), false);
                  String qualifiedName = StringUtils.qualifyName(httpClient.getContext(), tbName);
                  String unqualifiedName = StringUtils.unqualifyName(httpClient.getContext(), tbName);
                  String tablePath = StringUtils.combinePath(localPath, qualifiedName);

                  // A file named after the qualified table under the connection location takes
                  // precedence over the schema provider.
                  if (StringUtils.fileExists(tablePath)) {
                     runScript(tablePath);
                  } else {

                     String resolved = getSchemaProvider().resolveTable(qualifiedName);
                     // An unknown table is logged, with the database name prefixed when one is
                     // set, and yields an empty list. Nothing is thrown and no retry is made.
                     if (StringUtils.isNullOrEmpty(resolved)) {
                        String objectName = unqualifiedName;
                        String db = connection.getDatabaseName();
                        if (db != null && db.length() > 0) {
                           objectName = db + "." + objectName;
                        }
                        connection.log(Messages.format("Invalid object name '{0}'.", new Object[] { objectName }), 2);
                        return new ArrayList<Notification>();
                     }

                     runProcedure(resolved, qualifiedName, localPath);
                  }
               }
            }

            lastException = null;
         } catch (RetryableException ex) {
            lastException = ex;

            // Only the first failure may take the retry count and delay suggested by the
            // exception, and only when the matching property was not set. Every later failure
            // doubles the wait.
            if (attempt == 0) {
               // First attempt
               if (maximumRequestRetriesOverride == -1 && ex.getRetryCount() > -1) {
                  maximumRequestRetries = ex.getRetryCount();
               }
               if (retryWaitIfFailureTimeOverride == -1 && ex.getRetryDelay() > -1) {
                  retryWaitIfFailureTime = ex.getRetryDelay();
               }
            } else {
               retryWaitIfFailureTime = retryWaitIfFailureTime * 2;
            }
            attempt++;
            continue;
         }
         // Reached only after an attempt succeeds, so a success leaves the loop without using the
         // remaining attempts.
         break;
      }

      if (lastException != null) {
         throw lastException;
      }

      return collector.getResults();
   }

   protected ResultBatch executeCachedBatch(CommandRequest data, List<ParamValue> values, int mode, String cacheName,
         Hashtable hash, int operation, CallType calltype, boolean useCache) throws Exception {

      ActionResultHandler recorder = null;

      if (useCache && Registry.cache != null && Registry.cache.containsKey(cacheName)) {
         Object candidate = Registry.cache.get(cacheName);
         recorder = (ActionResultHandler) Unwrapper.unwrap(candidate);
      }

      ResultBatch batch = null;
      if (recorder == null) {
         batch = executeRequestListBatch(data, values, mode, cacheName, hash, operation, calltype);

      } else {
         batch = executeRequestListBatch(data, values, mode, recorder, hash, operation, calltype);
      }

      return batch;
   }

   protected ResultBatch executeByNameBatch(String name, Hashtable hash, int operation, CallType calltype)
         throws Exception {
      return executeRequestListBatch(null, null, 0, name, hash, operation, calltype);
   }

   protected ResultBatch executeByRequestBatch(ActionResultHandler handler, Hashtable hash, int operation,
         CallType calltype) throws Exception {
      return executeRequestListBatch(null, null, 0, handler, hash, operation, calltype);
   }

   /**
    * Streaming counterpart of executeRequestList. It uses the same target resolution and the same
    * retry rules, but opens a ResultCursor that feeds the batch's record listener. On success the
    * cursor is attached to the returned batch.
    */
   protected ResultBatch executeRequestListBatch(final CommandRequest data, final List<ParamValue> values, final int mode,
         final Object table, Hashtable hash, final int operation, final CallType calltype) throws Exception {

      Query query = data == null ? null : data.getQuery();

      if (hash == null)
         hash = new Hashtable();
      if (httpClient == null)
         initClient();
      else
         httpClient.reset();

      // The shared header preparation runs before the batch is created, because the batch keeps a
      // reference to this header table.
      ResultBatch.prepareHeaders(connection, hash);

      ResultBatch batch = new ResultBatch(this, data, values, table, hash, operation);
      long t = System.currentTimeMillis();
      batch.setStartTime(t);

      ResultCursor sr = null;

      int attempt = 0;

      RetryableException lastException = null;

      String retryOverride = connection.getProperty("RetryWaitTime");
      int retryWaitIfFailureTimeOverride = (StringUtils.isNullOrEmpty(retryOverride) ? -1
            : StringUtils.parseInt(connection.getProperty("RetryWaitTime"), -1));
      String maxOverride = connection.getProperty("MaximumRequestRetries");
      int maximumRequestRetriesOverride = (StringUtils.isNullOrEmpty(maxOverride) ? -1
            : StringUtils.parseInt(connection.getProperty("MaximumRequestRetries"), -1));
      int retryWaitIfFailureTime = getRetryWait(retryWaitIfFailureTimeOverride);

      int maximumRequestRetries = getMaxRetries(maximumRequestRetriesOverride);

      while (attempt < maximumRequestRetries) {
         try {
            if (attempt > 0) {
               try {
                  Thread.sleep(retryWaitIfFailureTime);
               } catch (InterruptedException _ex) {
               }
               connection.log(Messages.format("Retrying the request attempt number [{0}] after finding error: {1}",
                     Integer.valueOf(attempt), StringUtils.describe(lastException)), 4);
               httpClient.reset();
            }

            applyRequestHeaders(data, values, query, mode, hash, operation, null);

            // Execute the request
            if (table instanceof ActionResultHandler) {
               sr = executeObject((ActionResultHandler) table, hash, batch.getRecordListener());
            } else {
               String tbName = (String) table;

               if (calltype == CallType.CALL_OPERATION || StringUtils.fileExists(tbName)) {
                  sr = executeObject(tbName, hash, batch.getRecordListener());
               } else {

                  String localPath = connection.resolvePath(connection.getLocation(), false);
                  String qualifiedName = StringUtils.qualifyName(httpClient.getContext(), tbName);
                  String unqualifiedName = StringUtils.unqualifyName(httpClient.getContext(), tbName);
                  String tablePath = StringUtils.combinePath(localPath, qualifiedName);
                  
                  if (StringUtils.fileExists(tablePath)) {
                     sr = executeObject(tablePath, hash, batch.getRecordListener());
                  } else {

                     String resolved = getSchemaProvider().resolveTable(qualifiedName);
                     if (StringUtils.isNullOrEmpty(resolved)) {
                        String objectName = unqualifiedName;
                        String db = connection.getDatabaseName();
                        if (db != null && db.length() > 0) {
                           objectName = db + "." + objectName;
                        }
                        connection.log(Messages.format("Invalid object name '{0}'.", new Object[] { objectName }), 2);
                        // An unknown table returns a batch built from an empty list. Callers get
                        // no rows rather than an error.
                        return new ResultBatch(new ArrayList<Notification>());
                     }

                     sr = executeTableRequest(resolved, qualifiedName, localPath, hash, batch.getRecordListener());
                  }
               }
            }

            lastException = null;
         } catch (RetryableException ex) {
            lastException = ex;

            if (attempt == 0) {
               // First attempt
               if (maximumRequestRetriesOverride == -1 && ex.getRetryCount() > -1) {
                  maximumRequestRetries = ex.getRetryCount();
               }
               if (retryWaitIfFailureTimeOverride == -1 && ex.getRetryDelay() > -1) {
                  retryWaitIfFailureTime = ex.getRetryDelay();
               }
            } else {
               retryWaitIfFailureTime = retryWaitIfFailureTime * 2;
            }
            attempt++;
            continue;
         }
         break;
      }

      if (lastException != null) {
         throw lastException;
      } else {

         // The cursor is switched to stage 1 with no row limit before the batch takes ownership of
         // it.
         sr.setStage(1);
         sr.setMaxRows(-1);

         batch.setCursor(sr);

         return batch;
      }
   }

   /**
    * Uses the property override when it is zero or more, otherwise the global setting when it is
    * zero or more, otherwise DEFAULT_RETRY_WAIT. For example, a property of "500" gives 500, and
    * an empty property with a setting of -1 gives 2000.
    */
   private int getRetryWait(int retryOverride) {
      int retryWait = -1;

      if (retryOverride > -1) {
         retryWait = retryOverride;
      } else if (Settings.current.getInt(SettingKey.RetryWaitTime) > -1) {
         retryWait = Settings.current.getInt(SettingKey.RetryWaitTime);
      } else {
         retryWait = DEFAULT_RETRY_WAIT;
      }
      return retryWait;
   }

   /**
    * Same precedence as the wait time. The request is tried at least once, whatever the value.
    */
   private int getMaxRetries(int maxOverride) {
      int maxRetries = -1;

      if (maxOverride > -1) {
         maxRetries = maxOverride;
      } else if (Settings.current.getInt(SettingKey.MaximumRequestRetries) > -1) {
         maxRetries = Settings.current.getInt(SettingKey.MaximumRequestRetries);
      } else {
         maxRetries = DEFAULT_MAX_RETRIES;
      }
      // An override of 0, for example, still yields one attempt.
      return Math.max(maxRetries, 1);
   }

   /**
    * Enables caching and recording on the HTTP session, exposes the query, parameters, mode,
    * connection and query id as context variables, and installs a connection hook and a query
    * hook. The "statement" variable is set only when a Statement is found on the outer chain.
    */
   private void prepareRequest(Database database, Query query, List<ParamValue> values, int mode, String queryId)
         throws HubspotException {

      httpClient.getContext().getHttpSession().options.cacheEnabled = true;
      httpClient.getContext().getHttpSession().options.recordEnabled = true;

      httpClient.getContext().setVariable("query", query);
      httpClient.getContext().setVariable("parameters", values);
      httpClient.getContext().setVariable("behavior", Integer.valueOf(mode));
      httpClient.getContext().setVariable("connection", database);
      httpClient.getContext().setVariable("queryid", queryId);
      RequestHook[] hooks = new RequestHook[2];
      hooks[0] = new ConnectionHook(database);
      hooks[1] = new QueryHook(query, values, mode);
      httpClient.setHooks(hooks);

      Statement parent = findStatementParent();
      if (parent != null) {
         httpClient.getContext().setVariable("statement", parent);
      }
   }

   private boolean hasSchemaMarker(List<Notification> notifications) {
      boolean isSchema = false;
      if (notifications != null && notifications.size() > 0) {
         Notification n = notifications.get(0);
         try {
            Object isschema = n.getValue("@isschema");
            if (isschema != null) {
               isSchema = true;
            } else {
               isSchema = false;
            }
         } catch (HubspotException ex) {
            isSchema = false;
         }
      }
      return isSchema;
   }

   /**
    * Chooses the table name from the query table, or from the third part of the text for request
    * type 4, or uses "DUMMY". Selects, deletes, updates, operations and passthrough queries
    * produce a QueryResult over the rows, shaped by the schema mode. Every other query type goes
    * to the non-query branch at the end.
    */
   protected ResultWrapper buildResult(Statement statement, Query query, int requestType, int compatibilityMode,
         List<Notification> notifications) throws Exception {

      QualifiedName table = null;

      if (query.getTable() != null) {
         table = query.getTable().getQualifiedName();
      } else if (requestType == 4) {
         String[] qns = ParserUtil.splitName(new ParseReader(query.getText()));
         if (qns.length >= 3) {
            table = new QualifiedName(qns[2]);
         }
      }

      if (table == null) {
         table = new QualifiedName("DUMMY");
      }

      boolean sqlViewEnabled = requestType == 1
            && StringUtils.parseBoolean(connection.getProperty("QueryPassthrough"), false);

      // A query counts as an operation when it is a CALL or EXEC or has no table, unless
      // passthrough is on.
      boolean isOps = !sqlViewEnabled
            && (query.getCallStatement() != null || query.getExecStatement() != null || query.getTable() == null);

      if (query.getSelect() != null || query.getDelete() != null || query.getUpdate() != null || isOps
            || sqlViewEnabled) {
         ElementVisitor visitor = null;

         String schemaMode = getSettings().getSchemaMode();

         // Schema generation only applies when the returned rows carry a schema marker
         if (!StringUtils.isNullOrEmpty(schemaMode) || sqlViewEnabled) {
            if (hasSchemaMarker(notifications)) {
               if (sqlViewEnabled) {
                  schemaMode = "FullSchema";
               }
            } else {
               schemaMode = null;
            }
         }

         Query realQuery = query;
         if (StringUtils.isNullOrEmpty(schemaMode)) {
            Hashtable hash;
            // Operation results get their columns from buildOpsResult. If no columns can be built,
            // an empty result with an update count of 0 is returned.
            if (isOps) {
               PropertyMap map = buildOpsResult(table.getCatalog(), table.getSchema(), table.getName(), notifications);
               if (map.size() == 0) {
                  return new EmptyResult(0);
               }
               hash = new Hashtable();
               hash.put(table.getName().toLowerCase(), map);
               realQuery = ResultProcessor.fromSchema(map, table.getName(), false);
            } else {
               hash = connection.getTableSchemas(query.getTable());

               if (query.getSelect() != null && query.getSelect().requiresRewrite()) {
                  realQuery = QueryRewriter.rewrite(query, hash, null);
               } else if (query.getDelete() != null) {
                  // The first row's DELETEBY value lists the key columns, which are split on
                  // commas and trimmed. For example, "Id, Name" on table "Deals" becomes "SELECT
                  // [Id], [Name] FROM [Deals]".
                  StringBuilder sb = new StringBuilder();
                  if (notifications.size() > 0) {
                     String select = notifications.get(0).getValue("DELETEBY");
                     if (!StringUtils.isNullOrEmpty(select)) {
                        String[] colNames = StringUtils.splitTrimmed(select, true, ',');
                        for (String colName : colNames) {
                           if (sb.length() > 0) {
                              sb.append(", ");
                           }
                           sb.append("[").append(colName).append("]");
                        }
                     }
                  }

                  String prevTable = table.getName();

                  if (sb.length() > 0) {
                     realQuery = Query.parse("SELECT " + sb.toString() + " FROM [" + prevTable + "]");
                  } else {
                     // Without DELETEBY columns, the query is built from the table's schema map,
                     // which is looked up by the lowercased table name.
                     realQuery = ResultProcessor.fromSchemaForTable((PropertyMap) hash.get(prevTable.toLowerCase()),
                           prevTable, true, query.getTable());
                  }
               }
            }
            Context context = new Context(connection);
            context.load(query, null);
            visitor = new ResultProcessor(connection, context, table.getCatalog(), table.getSchema(), table.getName(),
                  hash);

         } else if (schemaMode.equalsIgnoreCase("FullSchema")) {
            // In FullSchema mode the collector derives both the columns and the rows it will serve
            // from the returned data.
            visitor = new ColumnCollector(connection, table.getName(), notifications);
            notifications = ((ColumnCollector) visitor).getRows();
            realQuery = ResultProcessor.fromSchemaForTable(((ColumnCollector) visitor).getSchema(), table.getName(),
                  false, query.getTable());
         } else {
            // Only FullSchema and ColumnsOnly are accepted, compared without regard to case. Any
            // other value raises a "Keyword not supported" error.
            if (!schemaMode.equalsIgnoreCase("ColumnsOnly")) {
               throw new HubspotException("",
                     ErrorMessages.format("Keyword not supported: '{0}'", new Object[] { schemaMode }));
            }
            visitor = new ColumnCollector(connection, table.getName(), notifications);
            notifications = ((ColumnCollector) visitor).getRows();
         }

         if (realQuery.getSelect() != null) {
            realQuery.getSelect().setResolver(visitor);
         }

         // Schema-only mode keeps the columns but drops all rows and the pager.
         if (ExecutionMode.isSchemaOnly(compatibilityMode)) {
            notifications = new ArrayList<Notification>();
            pager = null;
         }

         boolean useCatalog = Settings.current.getBoolean(SettingKey.ADOOpsFullColumnNameForJoins, false);
         boolean tableAliasPrefix = Settings.current.getBoolean(SettingKey.ADOOpsTableAliasAsPrefix, true);
         QueryResult newResult = new QueryResult(notifications, realQuery.getTable(), connection, statement, -1,
               ExecutionMode.toResultFlags(compatibilityMode), useCatalog, tableAliasPrefix);

         if (pager != null)
            newResult.setCurrentPager(pager);
         return newResult;

      } else {

         // Non-query branch. The update count defaults to 1. When the first row carries
         // "@isnonquery", its "affectedrows" value is used instead, so "5" gives 5 and an
         // unparseable value gives 1. With no rows at all, an empty result with count 1 is
         // returned.
         int updateCount = 1;
         if (notifications.size() > 0) {
            if (notifications.get(0).getValue("@isnonquery") != null) {
               updateCount = StringUtils.parseInt(notifications.get(0).getValue("affectedrows"), 1);
            }

            // The result columns come from the first row alone.
            Query realQuery = ResultProcessor.fromNotification(notifications.get(0), table.getName());

            Hashtable hash = connection.getTableSchemas(realQuery.getTable());

            ElementVisitor visitor = new ResultProcessor(connection, null, table.getCatalog(), table.getSchema(),
                  table.getName(), hash);
            realQuery.getTable().setResolver(visitor);
            QueryResult newResult = new QueryResult(notifications, realQuery.getTable(), connection, statement, updateCount,
                  ExecutionMode.toResultFlags(compatibilityMode), false, true);
            return newResult;

         } else {
            return new EmptyResult(updateCount);
         }
      }
   }

   /**
    * A new pager is created only when the row has a non-empty link that differs from the current
    * pager's link. For example, if page one returns link L1 and the next page returns L1 again,
    * the pager becomes null and paging stops instead of repeating. The link is also stored in the
    * header table for the next request.
    */
   protected Pager updatePager(Notification record, Hashtable hash, String queryid, CommandRequest request,
         List<ParamValue> parameters, long t) throws HubspotException {
      String nextLink = record.getValue(ROWS_NEXT_KEY);
      if (nextLink != null && !nextLink.equals("") && (pager == null || !nextLink.equals(pager.getNextLink()))) {
         hash.put(ROWS_NEXT_KEY, nextLink);
         pager = new Pager(this, request.getQuery(), parameters, queryid, hash, nextLink, t);
      } else {
         pager = null;
      }
      return pager;
   }

   /**
    * Creates a pager with no next link and a start time of 0.
    */
   protected Pager createPager(Hashtable hash, String queryid, CommandRequest request, List<ParamValue> parameters)
         throws HubspotException {
      return new Pager(this, request.getQuery(), parameters, queryid, hash, null, 0);
   }

   /**
    * Batch counterpart of buildResult. Here a schema mode is kept only when the batch carries a
    * non-empty schema map, and request type 4 uses the whole query text as the table name. The
    * collectors read from the batch's rows and schema map. No pager is attached to the result.
    */
   protected ResultWrapper buildResultFromBatch(Statement statement, Query query, int requestType, int compatibilityMode,
         ResultBatch batch) throws Exception {

      List<Notification> notifications = null;
      QualifiedName table = null;

      if (query.getTable() != null) {
         table = query.getTable().getQualifiedName();
      } else if (requestType == 4) {
         table = new QualifiedName(query.getText());
      }

      if (table == null) {
         table = new QualifiedName("DUMMY");
      }

      boolean sqlViewEnabled = requestType == 1
            && StringUtils.parseBoolean(connection.getProperty("QueryPassthrough"), false);

      boolean isOps = !sqlViewEnabled
            && (query.getCallStatement() != null || query.getExecStatement() != null || query.getTable() == null);

      if (query.getSelect() != null || query.getDelete() != null || query.getUpdate() != null || isOps
            || sqlViewEnabled) {
         ElementVisitor visitor = null;

         String schemaMode = getSettings().getSchemaMode();

         // Schema generation only applies when the batch carries a non-empty schema
         if (!StringUtils.isNullOrEmpty(schemaMode) || sqlViewEnabled) {
            if (batch.getSchemaMap() != null && batch.getSchemaMap().size() > 0) {
               if (sqlViewEnabled) {
                  schemaMode = "FullSchema";
               }
            } else {
               schemaMode = null;
            }
         }

         Query realQuery = query;
         if (StringUtils.isNullOrEmpty(schemaMode)) {
            Hashtable hash;
            if (isOps) {
               PropertyMap map = buildOpsResult(table.getCatalog(), table.getSchema(), table.getName(), batch.getRows());
               if (map.size() == 0) {
                  return new EmptyResult(0);
               }
               hash = new Hashtable();
               hash.put(table.getName().toLowerCase(), map);
               realQuery = ResultProcessor.fromSchema(map, table.getName(), false);
            } else {
               hash = connection.getTableSchemas(query.getTable());
               if (query.getSelect() != null && query.getSelect().requiresRewrite()) {
                  realQuery = QueryRewriter.rewrite(query, hash, null);
               } else if (query.getDelete() != null) {
                  StringBuilder sb = new StringBuilder();
                  if (batch.size() > 0) {
                     String select = batch.getRows().get(0).getValue("DELETEBY");
                     if (!StringUtils.isNullOrEmpty(select)) {
                        String[] colNames = StringUtils.splitTrimmed(select, true, ',');
                        for (String colName : colNames) {
                           if (sb.length() > 0) {
                              sb.append(", ");
                           }
                           sb.append("[").append(colName).append("]");
                        }
                     }
                  }

                  String prevTable = table.getName();

                  if (sb.length() > 0) {
                     realQuery = Query.parse("SELECT " + sb.toString() + " FROM [" + prevTable + "]");
                  } else {
                     realQuery = ResultProcessor.fromSchemaForTable((PropertyMap) hash.get(prevTable.toLowerCase()),
                           prevTable, true, query.getTable());
                  }
               }
            }
            Context context = new Context(connection);
            context.load(query, null);
            visitor = new ResultProcessor(connection, context, table.getCatalog(), table.getSchema(), table.getName(),
                  hash);

         } else if (schemaMode.equalsIgnoreCase("FullSchema")) {
            visitor = new ColumnCollector(table.getName(), batch.getRows(), batch.getSchemaMap());
            realQuery = ResultProcessor.fromSchemaForTable(((ColumnCollector) visitor).getSchema(), table.getName(),
                  false, query.getTable());
         } else {
            if (!schemaMode.equalsIgnoreCase("ColumnsOnly")) {
               throw new HubspotException("",
                     ErrorMessages.format("Keyword not supported: '{0}'", new Object[] { schemaMode }));
            }
            visitor = new ColumnCollector(table.getName(), batch.getRows(), batch.getSchemaMap());
         }

         if (realQuery.getSelect() != null) {
            realQuery.getSelect().setResolver(visitor);
         }

         if (ExecutionMode.isSchemaOnly(compatibilityMode)) {
            // Schema-only mode replaces the batch with an empty one, so no rows are streamed.
            batch = new ResultBatch(new ArrayList<Notification>());
         }

         boolean useCatalog = Settings.current.getBoolean(SettingKey.ADOOpsFullColumnNameForJoins, false);
         boolean tableAliasPrefix = Settings.current.getBoolean(SettingKey.ADOOpsTableAliasAsPrefix, true);

         QueryResult newResult = new QueryResult(batch, realQuery.getTable(), connection, statement, -1,
               ExecutionMode.toResultFlags(compatibilityMode), useCatalog, tableAliasPrefix);
         return newResult;

      } else {

         // Uses the same update-count rule as buildResult, with the rows read from the batch.
         int updateCount = 1;
         if (batch.size() > 0) {
            notifications = batch.getRows();
            if (notifications.get(0).getValue("@isnonquery") != null) {
               updateCount = StringUtils.parseInt(notifications.get(0).getValue("affectedrows"), 1);
            }

            Query realQuery = ResultProcessor.fromNotification(notifications.get(0), table.getName());

            Hashtable hash = connection.getTableSchemas(realQuery.getTable());

            ElementVisitor visitor = new ResultProcessor(connection, null, table.getCatalog(), table.getSchema(),
                  table.getName(), hash);
            realQuery.getTable().setResolver(visitor);
            QueryResult newResult = new QueryResult(batch, realQuery.getTable(), connection, statement, updateCount,
                  ExecutionMode.toResultFlags(compatibilityMode), false, true);
            return newResult;

         } else {
            return new EmptyResult(updateCount);
         }
      }
   }

}
