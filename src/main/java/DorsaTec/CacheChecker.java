/*
 * Checks a cached table against its data source and, on request, repairs the cache. checkCache
 * builds one select of the key columns, plus a modified-time column when the destination has one.
 * It runs that select on the cache connection to map each joined key to its time, then reruns it
 * on the source. Source rows missing or dated differently are logged and, with update set,
 * re-copied in batches by refreshCache; out-of-date rows are deleted first. Keys left in the map
 * exist only in the cache and are logged and may be deleted. The cache connection is closed in a
 * finally block.
 */
package DorsaTec;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheChecker {

    private Database db;
    private LogSink logger;
    public CacheChecker(Database database) {
        db = database;
        // The database object doubles as the log sink, so logMessage and db.log reach the same
        // object.
        logger =  db;
    }

    /**
     * The table needs at least one key column unless parent mode is taken. A date range is allowed
     * only when a modified-time column was found, and it filters only when both dateFrom and
     * dateTo are set; a single end is ignored. Nothing is changed unless args.update is set, and
     * cache-only rows are kept when skipDelete is set.
     */
    public void checkCache(CheckCacheStatement args) throws Exception {
        logMessage("Executing CheckCache query", 1);

        // When true, a key column that references another table switches the comparison to that
        // reference (parent mode below).
        boolean useParentId = Settings.current.getBoolean(SettingKey.CheckCacheUseParentId);

        // An unset or empty setting gives null here, which findModifiedTimeColumn turns into "*",
        // meaning no modified-time column.
        String[] replicationTimeCheckColumns = parseColumnNames(Settings.current.getString(SettingKey.ReplicationTimeCheckColumn));

        // key column names
        ArrayList ids = new ArrayList();
        SelectStatement stmt = new SelectStatement(null);
        // The first query reads the cache side, which is the staging table when one is used. The
        // table is switched to args.tableName before the source query.
        if (args.useStagingTable){
            stmt.setTable(new QualifiedName(args.stagingTableName));
            stmt.setTableName(args.stagingTableName);
        } else {
            stmt.setTable(new QualifiedName(args.tableName));
            stmt.setTableName(args.tableName);
        }

        // The modified-time column is looked up among the destination's columns, while the key
        // columns come from args.tableName below.
        Property[] destColumns = db.getColumns(null, null, args.destination.name);
        String mtcCol = findModifiedTimeColumn(destColumns, replicationTimeCheckColumns);
        // "*" is the not-found marker returned by findModifiedTimeColumn.
        boolean hasMtcColumn = !mtcCol.equals("*");

        // parent table id
        String parentTable = null;
        String parentCol = null;
        String childCol = null;

        ArrayList columns = new ArrayList();

        Property[] cols = db.getColumns(null, null, args.tableName);

        int idsSize = 0;
        // Key columns are gathered in table order, and that order fixes both the joined-key layout
        // and the WHERE clauses built later. In parent mode, a referenced column "Orders.Id" on
        // key OrderId gives parentTable "Orders", parentCol "Id" and childCol "OrderId". If
        // several keys carry references, the last one wins.
        for (Property col : cols) {
            String colName = col.getName();
            if (col.isKey()) {
                ids.add(colName);
                idsSize++;
                columns.add(new PropertyReference(colName));
                // the referenced parent column is given as table.column
                if (useParentId) {
                    String parentColInfo = col.getReferencedColumn();
                    if (!StringUtils.isNullOrEmpty(parentColInfo)) {
                        String[] parts = StringUtils.split(parentColInfo, true, ".");
                        parentTable = parts[0];
                        parentCol = parts[1];
                        childCol = colName;
                    }
                }
            }
        } // for each column

        PropertyReference childIdValue = null;
        // Parent mode selects only the child column. Otherwise every key column is selected, and a
        // table without keys is rejected.
        if (parentTable != null) {
            childIdValue = new PropertyReference(childCol);
            ExpressionList item = new ExpressionList();
            item.add(childIdValue);
            stmt.setColumns(item);
        } else {
            if (ids.size() == 0) {
                throw new Exception("Table does not have a primary key which is required for CHECKCACHE to continue");
            }
            ExpressionList item = new ExpressionList();
            for (int j = 0; j < columns.size(); j++) {
                item.add(columns.get(j));
            }
            stmt.setColumns(item);
        }

        ArrayList params = null;
        // When set, the range bounds are converted with toGmt, and the flag is passed to every
        // DateTimeValue.parse call.
        boolean convertDateTimeToGMT = db.getBooleanOption("convertdatetimetogmt", false);

        ArrayList fromToValues = new ArrayList();
        if (hasMtcColumn) {
            // add the modified-time column to the select list
            ExpressionList item = new ExpressionList();
            item.addAll(stmt.getColumns());
            // The modified-time column goes last, so in standard mode it sits at index ids.size()
            // of each source row, after the key values.
            item.add(new PropertyReference(mtcCol));
            stmt.setColumns(item);

            if ((args.dateFrom != null) && (args.dateTo != null)) {
                // The same @1/@2 placeholders serve both queries. For the cache query they are
                // bound as parameters "1" and "2" typed TIMESTAMP. Before the source query they
                // are renamed and added to the statement's parameter list.
                fromToValues.add(new ScalarValue("@1"));
                fromToValues.add(new ScalarValue("@2"));

                ComparisonFilter f1 = new ComparisonFilter(
                        new PropertyReference(mtcCol),
                        ComparisonOperator.BIGGER_EQUAL,
                        (QueryElement)fromToValues.get(0));
                ComparisonFilter f2 = new ComparisonFilter(
                        new PropertyReference(mtcCol),
                        ComparisonOperator.SMALLER_EQUAL,
                        (QueryElement)fromToValues.get(1));
                // The filter is inclusive at both ends: from <= modified time <= to.
                stmt.setWhere(new LogicalFilter(f1, LogicalOperator.And, f2));

                params = new ArrayList();
                DateTimeValue dateFrom = args.dateFrom;
                DateTimeValue dateTo = args.dateTo;
                if (convertDateTimeToGMT) {
                    // convert the dates to GMT
                    dateFrom = dateFrom.toGmt();
                    dateTo = dateTo.toGmt();
                }
                params.add(new ParamValue("1", dateFrom));
                ((ParamValue)params.get(0)).setType(Types.TIMESTAMP);
                params.add(new ParamValue("2", dateTo));
                ((ParamValue)params.get(1)).setType(Types.TIMESTAMP);
            }
        } else {
            if ((args.dateFrom != null) || (args.dateTo != null)) {
                throw new Exception("This table does not support a date range for the CHECKCACHE statement.");
            }
        }
        Query command = new Query(null, stmt,  QueryType.SELECT );
        // build typical select statement with criteria
        try {
            // cache maps each joined key to its cached modified time, or to an empty DateTimeValue
            // when there is no such column. cacheKeys keeps the separate key parts so that deletes
            // can bind each column.
            Hashtable cache = new Hashtable();
            Hashtable cacheKeys = new Hashtable();
            db.getCache().connection.open();

            // replace quoted NULL literals with parameter markers
            String sql = db.getCache().connection.buildSql(command).replace("'NULL'", "?");
            // Runs directly on the cache connection, while the source query later goes through
            // db.getExecutor().
            ResultSet rs = db.getCache().connection.executeQuery(sql, 0, params);

            while (rs.next()) {
                // Key parts are joined with a NUL separator, so distinct keys give distinct entries.
                String allIds = "";
                // In parent mode the key is the child column value alone, so several cached rows
                // sharing it collapse into one entry.
                if (parentTable != null) {
                    // retrieve the child ID
                    allIds = rs.getString(childCol);
                    String[] parts = new String[1];
                    parts[0] = allIds;
                    if (!cacheKeys.containsKey(allIds)) {
                        cacheKeys.put(allIds, parts);
                    }
                } else {
                    // concat all ids
                    String[] parts = new String[idsSize];
                    for (int j = 0; j < ids.size(); j++) {
                        String part = rs.getString((String)ids.get(j));
                        // For example, keys A and B with values "7" and "x" give allIds "7\0x" and
                        // parts {"7","x"}.
                        allIds += (j > 0 ? "\0" : "") + part;
                        parts[j] = part;
                    }
                    cacheKeys.put(allIds, parts);
                }
                // Only the first row seen for a key is kept, so its modified time is the one
                // compared.
                if (!cache.containsKey(allIds)) {
                    // add to cache
                    cache.put(allIds, hasMtcColumn ? DateTimeValue.parse(rs.getString(mtcCol), convertDateTimeToGMT) : new DateTimeValue());
                }
            } // while rs.next

            // source
            if (params != null) {
                // rename the date range parameters for the source query
                params.set(0,new ParamValue("@1", convertDateTimeToGMT ? args.dateFrom.toGmt() : args.dateFrom));
                params.set(1,new ParamValue("@2", convertDateTimeToGMT ? args.dateTo.toGmt() : args.dateTo));
            }

            // needsUpdate records whether any difference was found, for the final in-sync message.
            // list gathers keys awaiting refreshCache.
            boolean needsUpdate = false;
            Hashtable list = new Hashtable();
            // Same select, filter and columns, now aimed at the source table.
            stmt.setTable(new QualifiedName(args.tableName));
            stmt.setTableName(args.tableName);
            // add the date range parameters to the statement
            for (int j = 0; j < fromToValues.size(); j++) {
                ((ExpressionList)stmt.getParameters()).add(fromToValues.get(j));
            }

            // Parent mode reads the source by parent id and compares each id with the cached
            // child-column values.
            if (parentTable != null) {
                Hashtable parents = new Hashtable();

                // prepare query for parent ids from source

                // remove the child id from the id list
                ExpressionList item = new ExpressionList();
                // Trace: the columns start as [childCol, mtcCol] or [childCol]. Removing the child
                // and prepending the parent gives [parentCol, mtcCol], so value 0 is the parent id
                // and value 1 its time.
                item.addAll(stmt.getColumns());
                item.remove(childIdValue);
                stmt.setColumns(item);

                // add the parent id to the column list of the source query
                PropertyReference parentIdValue = new PropertyReference(parentCol);
                item = new ExpressionList();
                item.add(parentIdValue);
                item.addAll(stmt.getColumns());
                stmt.setColumns(item);
                Query parentCommand = new Query(null, stmt,  QueryType.SELECT );

                // execute the parent rs source query
                CommandResult parentDr = db.getExecutor().execute(new CommandRequest(parentCommand, 1), params, 0);
                try {
                    // A repeated parent id keeps the time of the last row read, since put
                    // overwrites.
                    while (parentDr.next()) {
                        // Retrieve parent ID and MTC
                        parents.put(parentDr.getValue(0).toString(), hasMtcColumn ? DateTimeValue.parse(parentDr.getValue(1).toString(), convertDateTimeToGMT) : new DateTimeValue());
                    }
                } finally {
                    // Closed in finally so the source result is released even if parsing a time
                    // throws.
                    parentDr.close();
                }

                // prepare query for child records from source
                item = new ExpressionList();
                item.add(new PropertyReference(childCol));
                item.addAll(stmt.getColumns());
                item.remove(parentIdValue); // remove the parent id
                stmt.setColumns(item);

                // for each parent
                Enumeration en = parents.keys();
                // Each parent id is removed from cache after its check, so the entries remaining
                // afterwards exist only in the cache.
                while (en.hasMoreElements()) {
                    String k = (String) en.nextElement();
                    // if parent id doesn't exist in cache
                    if (!cache.containsKey(k)) {
                        // parent exists in source but not cache.
                        needsUpdate = true;
                        db.log("Record from source with " + childCol + " '" + k + "' does not exist in the cache.",
                                1);
                        if (args.update) {  // update
                            list.put(k, new String[]{k});
                            // Batches flush at 25 keys here. Each key becomes one refreshCache
                            // statement with childCol as the only key column.
                            if (list.size() > 24) {
                                ArrayList keyColumns = new ArrayList();
                                keyColumns.add(childCol);
                                // execute cache
                                refreshCache(args, keyColumns, list);
                                list.clear();
                            }
                        }
                    } else if (hasMtcColumn) {
                        // Any difference counts, older or newer. With update set, the cached rows
                        // for the id are deleted before it is queued for re-copying.
                        if (((DateTimeValue)cache.get(k)).compareTo((DateTimeValue)parents.get(k)) != 0) {
                            needsUpdate = true;
                            db.log("Record from source with " + childCol + " '" + k + "' is out of date in the cache.",
                                    1);
                            if (args.update) {
                                ArrayList deleteParams = new ArrayList();
                                deleteParams.add(new ParamValue("p1", k));

                                StringBuilder sb = new StringBuilder();

                                sb.append(childCol);

                                // Append a '=?'
                                sb.append("=?");
                                String tblName = args.tableName;
                                if (args.useStagingTable) {
                                    // Use staging table name when we have an intermediate table.
                                    tblName = args.stagingTableName;
                                }
                                sb.insert(0, "DELETE FROM " + tblName + " WHERE ");

                                // e.g DELETE FROM Task WHERE Id=?
                                db.getCache().connection.executeUpdate(sb.toString(), deleteParams);

                                list.put(k, new String[]{k});
                                if(list.size() > 24) {
                                    ArrayList keyColumns = new ArrayList();
                                    keyColumns.add(childCol);
                                    refreshCache(args, keyColumns, list);
                                    list.clear();
                                }
                            }
                        }
                    }
                    cache.remove(k);
                }
                // update the remaining items
                if (list.size() > 0) {
                    ArrayList keyColumns = new ArrayList();
                    keyColumns.add(childCol);
                    refreshCache(args, keyColumns, list);
                }
                // Entries not removed above exist only in the cache.
                en = cache.keys();
                while (en.hasMoreElements()) {
                    String k = (String) en.nextElement();
                    needsUpdate = true;
                    db.log("Record from cache with " + childCol + " '" + k + "' does not exist in the data source.",
                            1);
                    // Deletion needs update set and skipDelete unset; otherwise the row is only
                    // logged.
                    if (args.update && (!(args.skipDelete))) { //delete
                        ArrayList deleteParams = new ArrayList();
                        deleteParams.add(new ParamValue("p1", k));

                        StringBuilder sb = new StringBuilder();
                        sb.append(childCol).append("=?"); // 'PARENTFIELD=?'
                        String tblName = args.tableName;
                        if (args.useStagingTable) {
                            // Use staging table name when we have an intermediate table.
                            tblName = args.stagingTableName;
                        }
                        sb.insert(0, "DELETE FROM " + tblName + " WHERE ");
                        // e.g DELETE FROM Task WHERE Id=?
                        db.getCache().connection.executeUpdate(sb.toString(), deleteParams);
                    }
                }
            } else { // Standard Mechanism
                // Standard mode compares whole joined keys.
                Query sourceCommand = new Query(null, stmt,  QueryType.SELECT );
                CommandResult sourceDr = db.getExecutor().execute(new CommandRequest(sourceCommand, 1), params, 0);

                // Source values 0 to len-1 are the keys in ids order. String.valueOf turns a null
                // key into "null".
                int len = ids.size();
                while (sourceDr.next()) {
                    // for each record
                    String allIds = "";
                    String[] parts = new String[len];
                    for (int j = 0; j < len; j++) {
                        String s = String.valueOf(sourceDr.getValue(j));
                        allIds += (j > 0 ? "\0" : "") + s;
                        parts[j] = s;
                    }
                    Object mtc = hasMtcColumn ? sourceDr.getValue(len) : null;
                    DateTimeValue sourceMTC = hasMtcColumn ? DateTimeValue.parse(mtc == null ? null : mtc.toString(), convertDateTimeToGMT) : null;
                    boolean hasPKinCache = cache.containsKey(allIds);
                    // A row needs work when its key is missing from the cache or, with a
                    // modified-time column, when its time differs from the cached one.
                    if (!hasPKinCache || (hasMtcColumn && (sourceMTC.compareTo((DateTimeValue)cache.get(allIds)) != 0))) {
                        needsUpdate = true;

                        // Logging
                        String allFields = "";
                        String allValues = "";
                        // For example, ids [A,B] with parts {"1","2"} log as A,B '1,2'.
                        for (int j = 0; j < ids.size(); j++) {
                            if (allFields.length() > 0) {
                                allFields += ",";
                                allValues += ",";
                            }
                            allFields += ids.get(j);
                            allValues += parts[j];
                        }
                        if (!hasPKinCache) {
                            db.log("Record from source with " + allFields + " '" + allValues + "' does not exist in the cache.", 1);
                        } else {
                            db.log("Record from source with " + allFields + " '" + allValues + "' is out of date in the cache.", 1);
                        }

                        if (args.update) { // update
                            list.put(allIds, parts);
                            // Before re-copying, the stale cache row is deleted. The delete uses
                            // the parts read from the cache through cacheKeys, not the source
                            // strings, bound as p0, p1 and so on against WHERE A=? AND B=?.
                            if (hasPKinCache) {
                                // build delete statement
                                ArrayList deleteParams = new ArrayList();
                                StringBuilder sb = new StringBuilder();
                                for (int j = 0; j < ids.size(); j++) {
                                    deleteParams.add(new ParamValue("p" + j,((String[])cacheKeys.get(allIds))[j]));
                                    if (sb.length() > 0) sb.append(" AND ");
                                    sb.append(ids.get(j)).append("=?");
                                }
                                String tblName = args.tableName;
                                if (args.useStagingTable) {
                                    // Use staging table name when we have an intermediate table.
                                    tblName = args.stagingTableName;
                                }
                                sb.insert(0, "DELETE FROM " + tblName + " WHERE ");
                                db.getCache().connection.executeUpdate(sb.toString(), deleteParams);
                            }
                            // Standard mode flushes at 100 queued keys.
                            if (list.size() > 99) {
                                refreshCache(args, ids, list);
                                list.clear();
                            }
                        }
                    }
                    // Matched keys leave cache, so only cache-only keys remain for the loop below.
                    if (hasPKinCache) {
                        cache.remove(allIds);
                    }
                } // for each record
                sourceDr.close();

                // update the remaining items
                if (list.size() > 0) {
                    refreshCache(args, ids, list);
                }

                // Leftover keys are cache-only rows. Their field values for the log and the delete
                // come from cacheKeys.
                Enumeration en = cache.keys();
                while (en.hasMoreElements()) {
                    String k = (String) en.nextElement();
                    needsUpdate = true;
                    String allFields = "";
                    String allValues = "";
                    for (int j = 0; j < ids.size(); j++) {
                        if (allFields.length() > 0) {
                            allFields += ",";
                            allValues += ",";
                        }
                        allFields += ids.get(j);
                        allValues += ((String[])cacheKeys.get(k))[j];
                    }

                    db.log("Record from cache with " + allFields + " '" + allValues + "' does not exist in the data source.", 1);
                    // The same rule as parent mode applies, but the delete matches every key
                    // column joined with AND.
                    if (args.update && (!(args.skipDelete))) { //delete
                        ArrayList deleteParams = new ArrayList();
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < ids.size(); j++) {
                            deleteParams.add(new ParamValue("p" + j, ((String[])cacheKeys.get(k))[j]));
                            if (sb.length() > 0) {
                                sb.append(" AND ");
                            }
                            sb.append(ids.get(j)).append("=?");
                        }
                        String tblName = args.tableName;
                        if (args.useStagingTable) {
                            // Use staging table name when we have an intermediate table.
                            tblName = args.stagingTableName;
                        }
                        sb.insert(0, "DELETE FROM " + tblName + " WHERE ");
                        db.getCache().connection.executeUpdate(sb.toString(), deleteParams);
                    }
                }
            }

            // The in-sync message appears only when neither loop found a difference.
            if (!needsUpdate) {
                db.log("No inconsistencies found.  Database is in-sync.", 1);
            }
            db.log("CheckCache complete.", 1);
        } finally {
            // Runs even when a query throws, pairing with the open before the first query.
            db.getCache().connection.close();
        }
    }

    // for each key in the list, copy the matching source rows into the cache table
    private void refreshCache(CheckCacheStatement args, ArrayList<String> ids, Hashtable<String, String[]> list) throws Exception {
        // Rows are written into the staging table when one is used, but always read from
        // args.tableName.
        String targetName = args.tableName;
        if (args.useStagingTable) {
            targetName = args.stagingTableName;
        }
        ArrayList cacheParams = new ArrayList();
        //where col=? and col=?
        Enumeration en = list.keys();
        // One CACHE statement runs per key, not per batch. ids gives the key columns, and each
        // list value gives their values in the same order.
        while (en.hasMoreElements()) {
            String k = (String) en.nextElement();
            cacheParams.clear();
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < ids.size(); j++) {
                int pIndex = j + 1;
                // Parameters are numbered from 1. For example, ids [A,B] and key {"1","x"} bind 1
                // to "1" and 2 to "x" in CACHE T SELECT * FROM S WHERE A=? AND B=?.
                cacheParams.add(new ParamValue(pIndex + "", ((String[])list.get(k))[j]));
                if (sb.length() > 0) sb.append(" AND ");
                sb.append(ids.get(j)).append("=?");
            }
            sb.insert(0, "CACHE " + targetName +" SELECT * FROM "+ args.tableName + " WHERE ");
            logMessage("Executing query: " + sb, 1);
            new StatementFactory().createStatement(db, 1, sb.toString()).execute(cacheParams);
        }
    }

    /**
     * Turns the setting into candidate names. Null or empty gives null, a comma list is split, and
     * a single name is trimmed; for example, " Modified " gives {"Modified"}.
     */
    private String[] parseColumnNames(String columnNames) {

        if (StringUtils.isNullOrEmpty(columnNames)) {
            return null;
        } else if (columnNames.contains(",")) {
            return StringUtils.splitOnChar(columnNames, true, ',');
        } else {
            String[] names = new String[1];
            names[0] = columnNames.trim();
            return names;
        }
    }

    // returns the first of the given column names that the table has, or "*" if none
    private String findModifiedTimeColumn(Property[] destColumns, String[] mtcColNames) throws HubspotException
    {
        String mtcColumn = "*";
        // Candidates are tried in setting order and matched case-sensitively with equals, so
        // "Updated,Modified" picks Updated when the table has both.
        if (mtcColNames != null) {
            for (String mtcColName : mtcColNames) {
                for (Property col : destColumns) {
                    if (mtcColName.equals(col.getName())) {
                        mtcColumn = mtcColName;
                        break;
                    }
                }
                if (!mtcColumn.equals("*")) {
                    break;
                }
            }
        }
        return mtcColumn;
    }

    public void logMessage(String message, int logLevel) {
        logger.log(message,logLevel);
    }
}
