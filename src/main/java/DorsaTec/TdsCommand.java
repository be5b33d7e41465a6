package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * A command of a TDS session that answers with result tokens: it writes column metadata, rows
 * and DONE tokens into a PacketBuffer and sends them as tabular-result packets (type 4).
 */
public abstract class TdsCommand {
	public static final short TABULAR_RESULT = 4;

	/** The layout of the last column metadata written: TDS types, lengths, precisions, scales. */
	protected short[] columnTypes;
	protected int[] columnLengths;
	protected int[] columnPrecisions;
	protected int[] columnScales;

	public abstract void execute(SessionContext session, SqlQuery query, Object[] data) throws DbException;

	/**
	 * Runs a query through the statement layer and gives its rows; mode 2 (schema only) is used for
	 * the columns alone.
	 */
	protected RowReader executeQuery(SessionContext session, SqlQuery query, int mode, Database database, Object[] params) throws DbException {
		CommandResult result;
		try {
			List<ParamValue> values = new ArrayList<>();
			for (Object param : params == null ? new Object[0] : params) {
				values.add((ParamValue) param);
			}
			result = createCommand(database, 1, query.getCommandText()).run(values);
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
		if (!(result instanceof RowSource)) {
			throw new DbException(16, "The command gives no rows: " + query.getCommandText());
		}
		return new RowReader((RowSource) result);
	}

	/** The statement for SQL text, ready to run with parameter values. */
	protected CommandRunner createCommand(Database database, int commandType, String sql) throws Exception {
		return new StatementFactory().createStatement(database, commandType, sql);
	}

	/** Sends the buffer's bytes and empties it; last ends the reply. */
	protected void sendPacket(SessionContext session, short type, PacketBuffer buf, boolean last) {
		session.enqueue(type, buf.toBytes(), last ? 3 : 0);
		buf.reset();
	}

	/** Sends the buffer's bytes with the given flags (0: more follows) and empties it. */
	protected void sendPartialPacket(SessionContext session, short type, PacketBuffer buf, int status) {
		session.enqueue(type, buf.toBytes(), status);
		buf.reset();
	}

	/** Writes COLMETADATA for the columns and keeps their layout for the rows that follow. */
	protected void writeColumnMetadata(SessionContext session, Object resultInfo, ColumnMeta[] columns, PacketBuffer buf) {
		columnTypes = new short[columns.length];
		columnLengths = new int[columns.length];
		columnPrecisions = new int[columns.length];
		columnScales = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			columnTypes[i] = columns[i].type;
			columnLengths[i] = columns[i].length;
			columnPrecisions[i] = columns[i].precision;
			columnScales[i] = columns[i].scale;
		}
		PacketWriter.writeColumnMetadata(buf, columns, session.getTypeContext());
	}

	/**
	 * Sends the rows as COLMETADATA, ROW tokens and a DONE with the row count; status is added to
	 * the DONE's status, and more leaves the reply open for further results.
	 */
	public void writeRows(SessionContext session, RowSource rows, short status, boolean more) throws DbException {
		PacketBuffer buf = new PacketBuffer();
		ColumnMeta[] columns = rows.getColumns();
		writeColumnMetadata(session, rows.getResultInfo(), columns, buf);
		int count = 0;
		while (rows.next()) {
			buf.writeByte(0xD1);
			for (int i = 0; i < columns.length; i++) {
				PacketWriter.writeValue(buf, session.getSessionId(), columnTypes[i], session.getTypeContext(), columnLengths[i], (short) columnPrecisions[i], (short) columnScales[i], rows.getValue(i));
			}
			count++;
			sendPartialPacket(session, TABULAR_RESULT, buf, 0);
		}
		PacketWriter.writeDone(buf, PacketWriter.TOKEN_DONE, status | 0x10 | (more ? 1 : 0), 0xC1, count);
		sendPacket(session, TABULAR_RESULT, buf, !more);
	}
}
