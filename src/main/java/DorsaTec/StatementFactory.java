/*
 * Chooses and prepares the statement object for a command. createStatement handles the command
 * type: type 1 parses the text into queries and builds one statement per query through
 * createStatementForCommand, wrapping several in a batch, while type 4 makes a passthrough
 * statement. It then enforces parse errors and stores the database, query and type on the result.
 * createStatementForCommand tests the query's clauses in a fixed order where the first match wins,
 * helped by the private system-table, SCOPE_IDENTITY, insert and update checks.
 */
package DorsaTec;

public class StatementFactory implements StatementCreator
{
    @Override
    public BaseStatement createStatement(Database database, int commandType, String command)
    throws Exception
    {
        BaseStatement statement = null;
        boolean isOffLine = database.getBoolean("offline", false);

        int index = 0;
        Query query = null;
        // Type 1: a text holding several statements yields a BatchStatement over one statement per
        // query, with the first query kept as the command. Zero parsed queries leave statement
        // null.
        if (commandType == 1)
        {
            Query[] cmds = Query.parseAll(command);
            if (cmds.length == 1)
            {
                query = cmds[0];

                statement = createStatementForCommand(database, cmds [0]);
            }
            else if (cmds.length > 1)
            {
                query = cmds[0];
                BaseStatement[] stmts = new BaseStatement[cmds.length];
                for (int i = 0; i < stmts.length; i++)
                    stmts[i] = createStatementForCommand(database, cmds[i]);
                statement = new BatchStatement(database, stmts);
            }
        }
        else if (commandType == 4)
        {
            statement = new PassthroughStatement();
            // Type 4 text wrapped in braces is unwrapped and parsed; for example, {select 1}
            // parses select 1. Anything else, null included, is kept as an unparsed UNKNOWNORSP
            // query.
            if (command != null && command.trim().length() > 2 && command.trim().startsWith("{") && command.trim().endsWith("}"))
            {
                query = Query.parse(command.trim().substring(1, command.trim().length() - 1).trim());
            }
            else
            {
                query = new Query(command, null, QueryType.UNKNOWNORSP);
            }
        }

        // Any other command type, or a type 1 text that parsed to nothing, is rejected here.
        if (statement == null)
        {
            throw DriverException.create("CDataStatement", "Invalid statement for the command type specified. " + command, new Object[0]);
        }

        // Parse errors are thrown only when online and not lenient, and never for UNKNOWNORSP
        // queries, which are not expected to parse.
        if (!isOffLine && !database.isLenient() && query != null && query.getParseException() != null && query.getQueryType() != QueryType.UNKNOWNORSP)
            throw query.getParseException();

        // Set on the returned statement, which is the batch itself when the text held several
        // queries.
        statement.database = database;
        statement.command = query;
        statement.commandType = commandType;
        return statement;
    }

    /**
     * Picks a statement in two passes. The first pass covers special commands, then system-table
     * selects, and in offline mode sends every remaining query to an OfflineStatement over the
     * data store's offline store. Only when none of these matched does the second pass test
     * ordinary DML, DDL and select forms, then fall back to autocache, escaped passthrough or the
     * QueryPassthrough option.
     */
    public BaseStatement createStatementForCommand(Database database, Query command) throws Exception
    {
        boolean isOffLine = database.getBoolean("offline", false);
        boolean allowUpdatesAsGrams = database.getBoolean("allowupdategrams", false);

        DataStore dataStore = database.getDataStore();
        boolean done = false;
        BaseStatement statement = null;

        // Updategrams are honoured only when allowupdategrams is on; otherwise the query falls
        // through to the later checks.
        if (allowUpdatesAsGrams && command.getUpdategram() != null)
        {
            statement = new UpdategramStatement();
            done = true;
        }
        else if (command.getNoQuery() != null)
        {
            statement = new NoQueryStatement();
            done = true;
        }
        else if (command.getCache() != null)
        {
            statement = new CacheStatement();
            done = true;
        }
        else if (command.getCheckCache() != null)
        {
            statement = new CheckCacheStatement();
            done = true;
        }
        else if (command.getShow() != null)
        {
            statement = new ShowStatement();
            done = true;
        }
        else if (command.getGrant() != null)
        {
            statement = new GrantStatement();
            done = true;
        }
        else if (command.getRevoke() != null)
        {
            statement = new RevokeStatement();
            done = true;
        }
        else if (command.getTruncate() != null)
        {
            statement = new TruncateStatement();
            done = true;
        }
        else if (command.getReplicate() != null)
        {
            statement = new ReplicateStatement();
            done = true;
        }
        else if (command.getKill() != null)
        {
            statement = new KillStatement();
            done = true;
        }
        else if (isSystemStatement(database, command))
        {
            statement = new SystemTableStatement();
            done = true;
        }
        else if (isOffLine)
        {
            // Offline mode is tested after the system-table check, so sys_ tables are still served
            // by SystemTableStatement when offline.
            statement = new OfflineStatement(dataStore.offlineStore);
            done = true;
        }
        if (!done)
        {
            // Insert and update are recognised by the target's procedure name and are checked
            // before the select, union and other clause tests.
            if (isInsertStatement(command))
            {
                statement = new InsertStatement();
            }
            else if (isUpdateStatement(command))
            {
                statement = new UpdateStatement();
            }
            else if (command.getCachedQuery() != null)
            {
                statement = new CachedQueryStatement();
            }
            else if (command.getUnion() != null)
            {
                statement = new UnionStatement();
            }
            else if (command.getSelect() != null)
            {
                // An aggregate select wins over the SCOPE_IDENTITY and dual checks. The dual table
                // is virtual only when IncludeDualTable is on and the table name is dual in any
                // case.
                if (command.getSelect().isAggregate())
                {
                    statement = new AggregateSelectStatement();
                }
                else if (isScopeIdentityQuery(command, command.getSelect().getTableName()))
                {
                    statement = new ScopeIdentityStatement();
                }
                else if (database.getBoolean("IncludeDualTable", false) && command.getSelect().getTableName().toLowerCase().equals("dual"))
                {
                    // Virtual Dual table
                    statement = new DualTableStatement();
                }
                else
                {
                    statement = new SelectStatement();
                }
            }
            else if (command.getDelete() != null)
            {
                statement = new DeleteStatement();
            }
            else if (command.getCreateTable() != null)
            {
                statement = new CreateTableStatement();
            }
            else if (command.getDropTable() != null)
            {
                statement = new DropTableStatement();
            }
            else if (command.getAlterTable() != null)
            {
                statement = new AlterTableStatement();
            }
            else if (command.getUpsert() != null)
            {
                statement = new UpsertStatement();
            }
            else if (command.getExec() != null)
            {
                statement = new ExecStatement();
            }
            else if (command.getSelectInto() != null)
            {
                statement = new SelectIntoStatement();
            }
            else if (command.getMerge() != null)
            {
                statement = new MergeStatement();
            }
            else if (command.getCommit() != null)
            {
                statement = new CommitStatement();
            }
            else if (command.getExec() != null)
            {
                statement = new ExecStatement();
            }
            else if (database.getBoolean("autocache", false))
            {
                // With autocache on, any query not matched above runs through the cache, ahead of
                // the passthrough options.
                statement = new CachedQueryStatement();
            }
            else if (command.isEscaped())
            {
                statement = new PassthroughStatement();
            }
            else if (database.getBoolean("QueryPassthrough", false))
            {
                statement = new QueryPassthroughStatement();
            }
        }

        if (statement == null)
        {
            // When nothing matched, the parser's own error is preferred over the generic message.
            if (command.error != null)
                throw command.error;
            else
                throw DriverException.create("CDataStatement", "Invalid statement for the command type specified. " + command.getText(), new Object[0]);
        }
        statement.initialize(database, command, 1);
        return statement;
    }

    /**
     * True only for a select whose table name starts with sys_ in any case and is a known system
     * table; for example, SYS_TABLES is checked as sys_tables.
     */
    private static boolean isSystemStatement(Database database, Query command) {
        if (command.getSelect() != null) {
            String tableName = command.getSelect().getTableName();
            if (!StringUtils.isNullOrEmpty(tableName)) {
                String lowerCase = tableName.toLowerCase();
                if (lowerCase.startsWith("sys_")) {
                    return StatementTypes.isSystemTable(lowerCase);
                }
            }
        }
        return false;
    }


    /**
     * Matches a select with an empty table name whose single column is a function call named
     * SCOPE_IDENTITY in any case.
     */
    private static boolean isScopeIdentityQuery(Query command, String tableName)
    {
        return tableName != null && tableName.equals("") && command.getSelect() != null
            && command.getSelect().getColumns().size() == 1
            && command.getSelect().getColumns().get(0) instanceof FunctionCall
            && command.getSelect().getColumns().get(0).getName().toUpperCase().equals("SCOPE_IDENTITY");
    }

    /**
     * Insert is detected by the target's procedure name, not by an insert clause; a query without
     * a target is never an insert.
     */
    private static boolean isInsertStatement(Query command)
    {
        if (command.getTarget() == null)
            return false;

        String procedureName = command.getTarget().getProcedureName();
        return (procedureName != null && StatementTypes.isInsertName(procedureName));
    }

    /**
     * Same test as isInsertStatement, against the update procedure names.
     */
    private static boolean isUpdateStatement(Query command)
    {
        if (command.getTarget() == null)
            return false;

        String procedureName = command.getTarget().getProcedureName();
        return (procedureName != null && StatementTypes.isUpdateName(procedureName));
    }
}
