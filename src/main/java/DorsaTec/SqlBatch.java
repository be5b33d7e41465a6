package DorsaTec;

import java.util.ArrayList;

/**
 * Runs a SQL batch of a session: each command becomes a statement through StatementFactory and
 * its rows or row count go back as TDS tokens. BEGIN TRAN, COMMIT and ROLLBACK answer through
 * the session's ChannelHandle, and dbo.sysdatabases through SysDatabasesTable.
 */
public class SqlBatch extends TdsCommand {
	@Override
	public void execute(SessionContext session, SqlQuery query, Object[] data) throws DbException {
		run(session, query.getText());
	}

	public void run(SessionContext session, String sql) throws DbException {
		Database database = session.getDatabase(null);
		BaseStatement statement;
		try {
			statement = new StatementFactory().createStatement(database, 1, sql);
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
		BaseStatement[] statements = statement instanceof BatchStatement ? ((BatchStatement) statement).getStatements() : new BaseStatement[] { statement };
		for (int i = 0; i < statements.length; i++) {
			run(session, statements[i], i < statements.length - 1);
		}
	}

	private void run(SessionContext session, BaseStatement statement, boolean more) throws DbException {
		Query command = statement.command;
		if (statement instanceof CommitStatement) {
			ChannelHandle transaction = session.getTransaction();
			if (command.getKind().equals("BEGIN")) {
				transaction.sendTerminate();
			} else if (command.getKind().equals("COMMIT")) {
				transaction.sendPing();
			} else {
				transaction.sendCancel();
			}
			return;
		}
		if (statement instanceof SelectStatement && command.getTable() != null && SysDatabasesTable.SYS_DATABASES_NAME.equalsIgnoreCase(command.getTable().getName())) {
			new SysDatabasesTable(new DatabaseCatalog(new String[] { session.getDatabase(null).getCatalog() })).execute(session, command, null);
			return;
		}
		CommandResult result;
		try {
			result = statement.execute(new ArrayList<>());
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
		if (result instanceof RowSource) {
			writeRows(session, (RowSource) result, (short) 0, more);
		} else {
			PacketBuffer buf = new PacketBuffer();
			PacketWriter.writeDone(buf, PacketWriter.TOKEN_DONE, more ? 1 : 0, 0, 0);
			sendPacket(session, TABULAR_RESULT, buf, !more);
		}
	}
}
