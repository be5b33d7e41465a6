/*
 * Serves one server-side cursor over a single SELECT statement, answering cursor RPC calls with
 * tabular result packets built in a PacketBuffer and sent through sendPacket. The constructor
 * stores the statement and options and takes a process-wide cursor id. open runs the query for its
 * schema only and sends column metadata, table name, column info and the cursor id. fetch and
 * prepare page rows through sendRows, which rewrites the SELECT with a limit and offset. Each
 * streamed row is stored in cursorStates under its 1-based row number, so modify can later build
 * the WHERE clause of a positioned UPDATE from that row.
 */
package DorsaTec;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class CursorCommand extends TdsCommand
{
	/**
	 * Shared by every instance and only changed inside the synchronized nextCursorId, so
	 * concurrent constructors never read and bump it at the same time.
	 */
	private static int counter=0;
	
	private static int opRead = 1;
	private static int opBulk = 2;
	private static int opInsert = 4;
	/**
	 * Operation codes are compared against parameters[1] in modify, which needs an exact match: 4
	 * for insert, or opRead | opUpdate (0x21) for update.
	 */
	private static int opDelete = 8;
	private static int opLock = 0x10;
	private static int opUpdate = 0x20;
	private static int opRefresh = 0x40;
	
	/**
	 * Only fetchFirst is handled by fetch; any other fetch type in parameters[1] is rejected.
	 */
	private static int fetchFirst = 1;
	private static int fetchNext = 2;
	private static int fetchPrior = 3;
	private static int fetchLast = 4;
	private static int fetchAbsolute = 5;
	private static int fetchRelative = 6;
	
	private static int flagReadOnly = 1;
	private static int flagForwardOnly = 2;
	private static int flagKeyset = 4;
	private static int flagDynamic = 8;
	
	private static int concurReadOnly = 1;
	private static int concurLock  = 2;
	private static int concurOptimistic = 4;
	
	private static final int maxValue = Integer.MAX_VALUE;
	
    private SessionContext connection;
    private int cursorId;
    private String statement;
    private int scrollOptions;
	private int concurrency;
	private int rowCount;
	private long sessionId;
	/**
	 * 1-based row number the cursor is positioned on, used as the key into cursorStates; -1 means
	 * no row has been positioned yet.
	 */
	private int currentRow = -1;
	/**
	 * Row number of the first row of the most recent fetch, so modify can turn the row number the
	 * client sends into an absolute row.
	 */
	private int fetchStart = 1;
	/**
	 * Maps absolute row numbers to the state captured when that row was read; a later read of the
	 * same row replaces the earlier entry.
	 */
	private Hashtable<Integer, CursorState> cursorStates = new Hashtable<Integer, CursorState>();
	
	// cursor_types
	public static final int CURSOR_KEYSET = 0x0001;
	public static final int CURSOR_DYNAMIC = 0x0002;
	public static final int CURSOR_FORWARD_ONLY = 0x0004;
	public static final int CURSOR_STATIC = 0x0008;
	public static final int CURSOR_FAST_FORWARD = 0x0010;
	public static final int CURSOR_PARAMETERIZED = 0x0020;
	public static final int CURSOR_AUTO_FETCH = 0x0080;
	public static final int CURSOR_AUTO_CLOSE = 0x0100;
	public static final int CURSOR_CHECK_ACCEPTED = 0x0200;
	public static final int CURSOR_KEYSET_ACCELERATED = 0x0400;

	//concur_types
	public static final int CONCUR_READ_ONLY = 0x0001;
	public static final int CONCUR_SCROLL_LOCKS = 0x0002;
	public static final int CONCUR_OPTIMISTIC = 0x0004;
	public static final int CONCUR_OPTIMISTIC_VALUES = 0x0008;
	public static final int CONCUR_ALLOW_DIRECT = 0x0010;
	public static final int CONCUR_UPDATE_IN_PLACE = 0x1000;

	//others
	public static final int CURSOR_OPT_8192 = 0x2000;
	public static final int CURSOR_OPT_16384 = 0x4000;
	public static final int CURSOR_OPT_32768 = 0x8000;
	public static final int CURSOR_OPT_65536 = 0x10000;
	public static final int CURSOR_OPT_131072 = 0x20000;
	public static final int CURSOR_OPT_262144 = 0x40000;
	public static final int CURSOR_OPT_524288 = 0x80000;
	public static final int CURSOR_OPT_1048576 = 0x100000;
	
	/**
	 * Reads parameters[1] as the statement text and, when present, parameters[2] to [4] as scroll
	 * options, concurrency and row count, a null value giving 0; parameters[0] is never read.
	 * Arrays longer than five entries are rejected, and a missing statement or a non-Integer
	 * option surfaces as error class 16 through the catch. Because the id is taken before the
	 * statement is read, a failing constructor still consumes a cursor id.
	 */
	public CursorCommand(SessionContext conn, RpcParam[] parameters) throws DbException
	{
		connection = conn;
		
        if (parameters.length > 5)
        {
        	throw new DbException(16, "Parameters are invalid.");
        }
        
        try
        {
        	this.sessionId = connection.getSessionId();
        	this.cursorId = nextCursorId();
        	this.statement = (String)parameters[1].value;
        	if (parameters.length > 2)
        		this.scrollOptions = parameters[2].value == null ? 0 : (Integer)(parameters[2].value);
        	if (parameters.length > 3)
        		this.concurrency = parameters[3].value == null ? 0 : (Integer)(parameters[3].value);
        	if (parameters.length > 4)
        		this.rowCount = parameters[4].value == null ? 0 : (Integer)(parameters[4].value);
        	
        	currentRow = -1;// 游标开头行标记
        }
        catch (Exception e)
        {
        	throw new DbException(16, StringUtils.getErrorMessage(e));
        }
	}
	
	/**
	 * The statement must name a table whose catalog resolves to a database; the query runs in
	 * schema-only mode, so no rows are read here. The metadata, table name and column info are
	 * written in that order before the return values, and the cursor id goes back as return value
	 * 0. Return value 2 is written only when scrollOptions has 0x20000 (value 2) or else 0x10000
	 * (value 1); otherwise it is left out. Any failure, including parse errors, becomes a
	 * DbException with class 0.
	 */
	public void open() throws DbException
	{
    	try
    	{
    		SqlQuery query = SqlQuery.parse(this.statement, ParseFlags.DEFAULT);
    		
    		QualifiedName table = query.getTableRef().getName();
    		Database db = connection.getDatabase(table.getCatalog());
    		if (db == null)
    			throw new DbException(0, Messages.format("The database '{0}' doesn't exist.", new Object[] { table.getCatalog() }));
    		
    		RowReader source = executeQuery(connection, query, ExecutionMode.SCHEMA_ONLY, db, null);
	    	
	    	PacketBuffer buf = new PacketBuffer();
	    	
            // Send row status info
            sendRowStatus(connection, source, buf);

	        // Send table info
	        sendDatabaseInfo(connection, table, buf);
	        
            // Build metadata
	        sendColumnInfo(connection, source, buf);

	        PacketWriter.writeDoneInProc(buf, this.sessionId, (short) 17, (short) 0xc1, 0);
            
            PacketWriter.writeReturnStatus(buf, 0);
            
            // cursor id
            DataType dataType = DataType.fromSqlType((short) Types.INTEGER);
            PacketWriter.writeReturnValue(buf, this.sessionId, (short)0, null, (byte)1, 0, (short)0, dataType, this.cursorId);
	    	
            if ((this.scrollOptions & 0x20000) > 0)
            	PacketWriter.writeReturnValue(buf, this.sessionId, (short)2, null, (byte)1, 0, (short)0, dataType, 2);
            else if ((this.scrollOptions & 0x10000) > 0)
            	PacketWriter.writeReturnValue(buf, this.sessionId, (short)2, null, (byte)1, 0, (short)0, dataType, 1);
            
        	PacketWriter.writeReturnValue(buf, this.sessionId, (short)3, null, (byte)1, 0, (short)0, dataType, 4);
        	PacketWriter.writeReturnValue(buf, this.sessionId, (short)4, null, (byte)1, 0, (short)0, dataType, maxValue);
        	PacketWriter.writeDoneProc(buf, this.sessionId, (short)0, (short)224, 0);
        	
        	sendPacket(connection, TABULAR_RESULT, buf, true);
    	}
    	catch (Exception e)
    	{
    		throw new DbException(0, StringUtils.getErrorMessage(e));
    	}
    }
    
	/**
	 * Only acknowledges the close with a zero return status and a final done token; no cursor
	 * state is released here.
	 */
	public void close() throws DbException
	{
    	try
    	{
    		PacketBuffer buf = new PacketBuffer();
    		
        	PacketWriter.writeReturnStatus(buf, 0);
    		PacketWriter.writeDoneProc(buf, this.sessionId, (short)0, (short)224, 0);
    		
    		sendPacket(connection, TABULAR_RESULT, buf, true);
    	}
    	catch (Exception e)
    	{
    		throw new DbException(0, StringUtils.getErrorMessage(e));
    	}
	}
    
    /**
     * A missing, null or non-Integer fetch type leaves cursorMark at fetchFirst, so such a call is
     * treated as fetch-first.
     */
    public void fetch(RpcParam[] parameters) throws DbException
	{
    	int cursorMark = CursorCommand.fetchFirst;
    	try
    	{
    		cursorMark = (Integer)parameters[1].value;
    	}
    	catch (Exception e)
    	{
    	}
    	
    	// Fetch-first always starts at row 1; the number of rows comes from parameters[3] or
    	// defaults to 1. For example parameters[3] = 10 sends rows 1 to 10 with offset 0 and limit
    	// 10.
    	if (CursorCommand.fetchFirst == cursorMark)
    	{
        	PacketBuffer buf = new PacketBuffer();
        	
        	PacketWriter.writeReturnStatus(buf, 0);
        	PacketWriter.writeDoneProc(buf, this.sessionId, (short)0x81, (short)224, 0);
        	
        	try
        	{
        		SqlQuery query = SqlQuery.create(statement);
        		if (!(query.getStatement() instanceof SelectStatement))
        			throw new DbException(0, "Not support TDS Exception");
        		
        		// nrows, the fourth parameter, gives the number of rows; one row when it is not given.
        		sendRows(query, 1, parameters.length > 3 && parameters[3].value != null ? (Integer)parameters[3].value : 1, true);
        	}
        	catch (Exception e)
        	{
        		throw new DbException(0, StringUtils.getErrorMessage(e));
        	}
    	}
    	else
    		throw new DbException(16, "Parameters are invalid.");
	}
	
    /**
     * parameters[1] to parameters[3] carry the flags, the starting row and the row count, each
     * null read as 0; a shorter array fails with an index error that the catch turns into a
     * DbException.
     */
    public void prepare(RpcParam[] parameters, boolean first) throws DbException
    {
    	try
    	{
        	int flags = parameters[1].value == null ? 0 : (Integer)(parameters[1].value);
    		int row = parameters[2].value == null ? 0 : (Integer)(parameters[2].value);
    		int rowCount = parameters[3].value == null ? 0 : (Integer)(parameters[3].value);
        	SqlQuery query = SqlQuery.parse(this.statement, ParseFlags.DEFAULT);
        	// CONCUR_ALLOW_DIRECT is 0x10, so the masked value is either 0 or 16 and this test is
        	// true exactly when that bit is set, e.g. flags 0x110 takes this branch even though
        	// CURSOR_AUTO_CLOSE is also set.
        	if ((flags & CONCUR_ALLOW_DIRECT) > CONCUR_READ_ONLY)
        	{
        		if (!(query.getStatement() instanceof SelectStatement))
        			throw new DbException(0, "Not support TDS Exception");
        		
        		sendRows(query, row, rowCount, first);
        	}
        	else if ((flags & CURSOR_AUTO_CLOSE) > 0)
        	{
        		DataType dataType = DataType.fromSqlType((short) Types.INTEGER);
            	PacketBuffer bb = new PacketBuffer();
            	
            	PacketWriter.writeDoneInProc(bb, this.sessionId, (short) 17, (short) 0xc1, 0);
                PacketWriter.writeReturnStatus(bb, 0);
                PacketWriter.writeReturnValue(bb, this.sessionId, (short)0, null, (byte)1, 0, (short)0, dataType, row);
                PacketWriter.writeReturnValue(bb, this.sessionId, (short)1, null, (byte)1, 0, (short)0, dataType, rowCount);
            	PacketWriter.writeDoneProc(bb, this.sessionId, (short)0, (short)224, 0);	
            	sendPacket(connection, TABULAR_RESULT, bb, true);
        	}
        	else
        		throw new DbException(0, "Not support TDS Exception");
    	}
    	catch (Exception e)
    	{
    		throw new DbException(0, StringUtils.getErrorMessage(e));
    	}
    }
    
    public void modify(RpcParam[] parameters) throws DbException
    {
    	try
    	{
        	PacketBuffer buf = new PacketBuffer();
        	
        	int opCode = (Integer)parameters[1].value;
        	int row = (Integer)parameters[2].value;
        	QualifiedName table = NameParser.parse((String)parameters[3].value);
        	Database db = connection.getDatabase(table.getCatalog());
    		if (db == null)
    			throw new DbException(0, Messages.format("The database '{0}' doesn't exist.", new Object[] { table.getCatalog() }));
        	
        	// Each value parameter is renamed p_0, p_1, ... in order, so parameters @name and @age
        	// become assignments name = @p_0 and age = @p_1, and the INSERT text itself comes from
        	// the default dialect generator.
        	if (opCode == opInsert)
        	{
            	if (parameters.length < 5)
            		throw new DbException(0, "Invalid parameters of cursor operation insert.");
            	
            	List<ParamValue> parameterValues = new ArrayList<ParamValue>();
        		StringBuffer sql = new StringBuffer();
        		QueryBuilder queryBuilder = new QueryBuilder(null);
        		ExpressionList valueExpressions = new ExpressionList<>();
            	int index = 0;
        		for (int i = 4; i < parameters.length; i++)
        		{
            		String key = parameters[i].name.substring(1);
            		Object pvalue = parameters[i].value;
            		String parameterName = "p_" + index;
            		parameterValues.add(new ParamValue(parameterName, pvalue));
            		
            		ValueNode paramExpression = new ValueNode("@" + parameterName);
            		Assignment nameValue = new Assignment(key, paramExpression);
            		valueExpressions.add(nameValue);
            		index++;
        		}
        		queryBuilder.setValues(valueExpressions);
                queryBuilder.setTable(table);
                SqlQuery tempQuery = SqlQuery.create(DialectFactory.getDefault().generate(queryBuilder));
                
                int[] rowsAffected = new int[1];
                // The affected-row count filled in by executeUpdate is reported back in the done
                // token.
                executeUpdate(tempQuery, db, parameterValues, rowsAffected);
                PacketWriter.writeDoneInProc(buf, this.sessionId, (short) 17, (short) 0xc3, rowsAffected[0]);
        	}
        	else if (opCode == (CursorCommand.opRead | CursorCommand.opUpdate))
        	{
            	if (parameters.length < 5)
            		throw new DbException(0, "Invalid parameters of cursor operation update.");
           	
            	// rownum counts from the first row of the last fetch.
            	setCurrentRow(fetchStart + row - 1);
            	CursorState cs = getCursorState();
            	if (cs == null) // 当前行未定位
            	{            		
            		// The offset passed is currentRow - 1 and fetchPage stores rows under offset +
            		// 1, so the single row read back lands on the current row's key and
            		// getCursorState can find it.
            		fetchPage(connection, getCurrentRow() - 1, 1);
            		cs = getCursorState();
            	}
            	
            	if (cs != null)
            	{
            		List<ParamValue> parameterValues = new ArrayList<ParamValue>();
            		StringBuffer sql = new StringBuffer();
            		// Only the bare table name goes into the UPDATE; the catalog only selects
            		// which database runs it.
            		sql.append("UPDATE ").append(table.getTableName()).append(" SET ");
            		for (int i = 4; i < parameters.length; i++)
            		{
                		// Value parameters keep their own names here, so @price is bound as price
                		// and the SET list reads price=@price; the row's key parameters are
                		// appended afterwards for the WHERE clause.
                		String key = parameters[i].name.substring(1);// 去掉@
                		Object pvalue = parameters[i].value;
                		
                		parameterValues.add(new ParamValue(key, pvalue));
                		sql.append(key);
                		sql.append("=@").append(key);
                		if (i < parameters.length - 1)
                    		sql.append(",");
            		}
            		sql.append(" WHERE ");
            		sql.append(cs.getWhereClause());
            		parameterValues.addAll(cs.getKeyParameters());
            		
            		SqlQuery tempQuery = SqlQuery.create(sql.toString());
                    
                    int[] rowsAffected = new int[1];
                    executeUpdate(tempQuery, db, parameterValues, rowsAffected);
                    PacketWriter.writeDoneInProc(buf, this.sessionId, (short) 17, (short) 0xc5, rowsAffected[0]);
            	}
            	else
            		throw new DbException(0, "Invalid cursor state.");
        	}
        	else
        		throw new DbException(0, "Unsupported cursor command.");
        	
        	// Both branches that succeed end the same way: zero return status, done token, then
        	// the whole buffer is sent.
        	PacketWriter.writeReturnStatus(buf, 0);// STATUS
        	PacketWriter.writeDoneProc(buf, this.sessionId, (short)0, (short)224, 0);
        	
        	sendPacket(connection, TABULAR_RESULT, buf, true);
    	}
    	catch (Exception e)
    	{
    		throw new DbException(0, StringUtils.getErrorMessage(e));
    	}
    }
    
    @Override
    public void execute(SessionContext conn, SqlQuery query, Object[] params) throws DbException
    {
    }
    
    public int getCursorId()
    {
    	return this.cursorId;
    }
    
    /**
     * row is 1-based: row 1 and row 0 both give offset 0, row 5 gives offset 4. The rewritten
     * query is run against the catalog of the original statement's table. fetchRows then writes
     * and records the rows starting at row number row, and the done token carries how many rows
     * were actually sent.
     */
    private void sendRows(SqlQuery query, int row, int rowCount, boolean first) throws Exception
    {
    	int currentPageRow = row;
		if (row > 0)
			currentPageRow = row - 1;
		String newQuery = buildScrollQuery((SelectStatement)(query.getStatement()), rowCount, currentPageRow);
		SqlQuery pageQuery = SqlQuery.create(newQuery);
    	
    	QualifiedName table = query.getTableRef().getName();
		Database db = connection.getDatabase(table.getCatalog());
		if (db == null)
			throw new DbException(16, Messages.format("The database '{0}' doesn't exist.", new Object[] { table.getCatalog() }));
		
		RowReader source = executeQuery(connection, pageQuery, 0, db, null);	
    	
    	PacketBuffer buf = new PacketBuffer();
    	
    	int actualRowCount = fetchRows(connection, source, buf, row, first);// 构建rows Token并返回实际增加的行数
    	PacketWriter.writeDoneInProc(buf, this.sessionId, (short) 17, (short) 0xc1, actualRowCount);
    	PacketWriter.writeReturnStatus(buf, 0);
    	PacketWriter.writeDoneProc(buf, this.sessionId, (short)0, (short)224, 0);
    	
    	sendPacket(connection, TABULAR_RESULT, buf, true);
    }
    
    /**
     * The schema sent to the client has one more column than the query: an INT column named
     * ROWSTAT appended last, whose values fetchRows writes after each row's real columns.
     */
    private void sendRowStatus(SessionContext conn, RowSource source, PacketBuffer buf) throws IOException, DbException
    {
    	// Build metadata array with an extra ROWSTAT column
        ColumnMeta[] rsetSchema = Arrays.copyOf(source.getColumns(), source.getColumns().length + 1);
        ColumnMeta meta= new ColumnMeta();
        meta.name = "ROWSTAT";
        meta.type = DataType.INT.code;
        meta.length = (int) DataType.INT.length;
        meta.isKey = false;
        meta.precision = DataType.INT.precision;
        meta.scale = DataType.INT.scale;
        rsetSchema[rsetSchema.length - 1] = meta;
        
        // Column metadata
		writeColumnMetadata(conn, source.getResultInfo(), rsetSchema, buf);
    }
    
    /**
     * Only a first fetch is supported; a call with first false writes nothing and throws. Each row
     * read sets fetchStart on the first row, moves currentRow to startRow plus the rows already
     * written, and saves that row's state before its values are written. A partial packet is
     * flushed after every row, and the count returned is the number of rows written, 0 when the
     * reader is empty.
     */
    private int fetchRows(SessionContext connection, RowSource source, PacketBuffer packet, int startRow, boolean first) throws IOException, DbException
    {
    	long sessionId = connection.getSessionId();
    	TypeContext typeContext = connection.getTypeContext();
    	int currentRow = 0;
    	ColumnMeta[] metaData = source.getColumns();
    	int columns = metaData.length;
    	
    	// Write rows
		if (first)
		{
			packet.writeByte(-127); // COLMETADATA without column data
            packet.writeUShort(65535);
            
	        while (true)
	        {
	            try
	            {
	                if (!source.next())
	                    break;
                    
                    packet.writeByte(-47); // ROW
	               
	                Object[] rowValues = new Object[columns];
	                    
	                if (currentRow == 0)
	                	fetchStart = startRow;
	                setCurrentRow(startRow + currentRow);
					storeCursorState(createCursorState(source, metaData));

	                // Write columns
	                for (int i = 0; i < columns; i++)
	                {
	                    Object value = source.getValue(i);
	                    rowValues[i] = value;
	                    
	                    PacketWriter.writeValue(packet, sessionId, columnTypes[i], typeContext, columnLengths[i], (short) columnPrecisions[i], (short) columnScales[i], value);
	                }
                    
	                // The ROWSTAT value written for every row is the INT 1.
	                PacketWriter.writeValue(packet, sessionId, DataType.INT.code, typeContext, (int) DataType.INT.length, DataType.INT.precision, DataType.INT.scale, 1);
                    
	                currentRow++;
                    
	                sendPartialPacket(connection, TABULAR_RESULT, packet, 0);
	            }
	            catch (Exception e)
	            {
	            	throw new DbException(16, AsnException.formatMessage(e));
	            }
	        }
		}
		else
			throw new DbException(0, "Unsupported fetch command");
    	
    	return currentRow;
    }
    
    /**
     * Writes the catalog, schema and table name of the statement's table and sends the buffer
     * without the final flag.
     */
    private void sendDatabaseInfo(SessionContext conn, QualifiedName table, PacketBuffer buf) throws DbException
    {
    	String[] tableInfo = new String[] { table.getCatalog(), table.getSchema(), table.getTableName() };
    	
        PacketWriter.writeTableName(buf, connection.getSessionId(), tableInfo);
    	
        sendPacket(conn, TABULAR_RESULT, buf, false);
    }
    
    /**
     * One entry per query column, numbered from 1, with flag 8 for key columns, then one extra
     * entry for the ROWSTAT column added by sendRowStatus. The entries are built in a separate
     * buffer so their total length can be written as an unsigned short before them.
     */
    private void sendColumnInfo(SessionContext conn, RowSource source, PacketBuffer buf) throws DbException
    {
    	try
    	{
	        // Extended column info
	        ColumnMeta[] rsetSchema = source.getColumns();
	        int columns = rsetSchema.length;
	        
	        buf.writeByte(-91); // COLINFO

	        PacketBuffer bb = new PacketBuffer();
	        int index = 0;
	        for (int i = 0; i < columns; i++)
	        {
	        	int flag = 0x00;
	        	ColumnMeta cm = rsetSchema[i];
	        	if (cm.isKey)
	        		flag = 8;
	        	
	        	// The column number is cast to byte, so only its low 8 bits are written.
	        	PacketWriter.writeColumnInfo(bb, (byte)(index+1), (byte)1, (byte)flag);
	            index++;
	        }
	        PacketWriter.writeColumnInfo(bb, (byte) (index + 1), (byte) 0, (byte) 0x14);
	        
	        byte[] extInfo = bb.toByteArray();
	        buf.writeUShort(extInfo.length);
	        buf.writeBytes(extInfo);
	        
	        sendPacket(conn, TABULAR_RESULT, buf, false);
    	}
    	catch (Exception e)
    	{
           throw new DbException(0, StringUtils.getErrorMessage(e));
    	}
    }
    
    /**
     * Rebuilds the same SELECT with every clause kept and the limit and offset replaced, e.g.
     * rowCount 10 and row 20 give limit 10 offset 20. The SQL text is generated for the dialect
     * named in the current settings.
     */
    private String buildScrollQuery(SelectStatement select, int rowCount, int row) throws DbException
    {
    	try
    	{
			ExpressionList cols = select.getSelectList();
			TableReference tables = select.getFrom();
	        TableReference joins = select.getJoins();
	        ExpressionList where = select.getWhere();
	        ExpressionList groupBy = select.getGroupBy();
	        QueryElement having = select.getHaving();
	        ExpressionList orderBy = select.getOrderBy();
	        boolean applySecurity = select.isApplySecurity();      
			ValueNode limit = new ValueNode(new Literal(LiteralKind.NUMBER, rowCount + ""));
			ValueNode offset = new ValueNode(new Literal(LiteralKind.NUMBER, row + ""));
			SelectStatement stmt = new SelectStatement(cols, tables, joins, where, groupBy, select.getGroupingOptions(), having, orderBy, 
					applySecurity, limit, offset, select.getOptions(), SqlQuery.defaults());
			
			return DialectFactory.forDialect(Settings.current.getValue(SettingKey.Dialect)).generateSelect(stmt);
		} catch (Exception e) {
			throw new DbException(0, StringUtils.getErrorMessage(e));
		}
    }
    
	/**
	 * Used by modify to reload rows it has not seen yet: reads rowCount rows starting at
	 * zero-based offset startRow and stores each one under startRow + 1 + i. For example startRow
	 * 4 stores its first row as row 5. No packets are sent; only cursorStates and currentRow
	 * change.
	 */
	private void fetchPage(SessionContext conn, int startRow, int rowCount) throws DbException
	{
		SqlQuery query = SqlQuery.parse(this.statement, ParseFlags.DEFAULT);
		if (query.getStatement() instanceof SelectStatement)
		{
			try
			{
				String newQuery = buildScrollQuery((SelectStatement)(query.getStatement()), rowCount, startRow);
				SqlQuery pageQuery = SqlQuery.parse(newQuery, ParseFlags.DEFAULT);
		    	
		    	QualifiedName table = query.getTableRef().getName();
				Database db = conn.getDatabase(table.getCatalog());
				if (db == null)
					throw new DbException(0, Messages.format("The database '{0}' doesn't exist.", new Object[] { table.getCatalog() }));
				
				RowReader source = executeQuery(this.connection, pageQuery, 0, db, null);	
				
				int currentRow = 0;
				ColumnMeta[] metaData = source.getColumns();
				while (source.next())
				{
					setCurrentRow(startRow + 1 + currentRow);
					storeCursorState(createCursorState(source, metaData));
					
					currentRow++;
				}
			}
			catch (Exception e)
			{
				throw new DbException(0, StringUtils.getErrorMessage(e));
			}
		}
		else
			throw new DbException(0, "Not support TDS Exception");
	}
	
    /**
     * Ids count up from 1; when the counter reaches 0xffffff it is reset and 0 is handed out, so
     * ids stay below 0xffffff and repeat after that.
     */
    private static synchronized int nextCursorId()
    {
    	counter++;
    	if (counter == 0xffffff) //1111 1111 1111 1111 1111 1111
    		counter = 0;
    		
    	return counter;
    }
    
    // 执行更新语句，返回受影响的行数
	private void executeUpdate(SqlQuery query, Database db, List<ParamValue> parameterValues, int[] rowsAffected) throws DbException
	{
		try
		{
			CommandRunner command = createCommand(db, 1, query.getCommandText());
			// A timeout of 0 is passed for every cursor update.
			command.setTimeout(0);
			
			CommandResult result = command.run(parameterValues);

			// Pass affected row count from update
			if ((rowsAffected != null) && (rowsAffected.length > 0))
				rowsAffected[0] = result.getUpdateCount();
		}
		catch (Exception e)
		{
			throw new DbException(15, AsnException.formatMessage(e));
		}
	}
    
	/**
	 * Stores under the current row number, so setCurrentRow must run before this call.
	 */
	private void storeCursorState(CursorState cs)
	{
		if (cursorStates.containsKey(currentRow))
			cursorStates.remove(currentRow);
		cursorStates.put(currentRow, cs);
	}
	
	/**
	 * Returns null when the current row has never been read, which modify uses to decide whether
	 * to load it with fetchPage.
	 */
	private CursorState getCursorState()
	{
		if (cursorStates.containsKey(currentRow))
			return cursorStates.get(currentRow);
		else
			return null;
	}
	
	private int getCurrentRow()
	{
		return this.currentRow;
	}
	private void setCurrentRow(int currentRow)
	{
		this.currentRow = currentRow;
	}
	private CursorState createCursorState(RowSource source, ColumnMeta[] metaData) throws DbException
	{
		return new RowCursorState(source, metaData);
	}
}
