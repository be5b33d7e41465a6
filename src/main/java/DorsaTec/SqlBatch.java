package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a SQL batch of a session: each command becomes a statement through StatementFactory and
 * its rows or row count go back as TDS tokens, each command in its turn, in one reply. BEGIN TRAN,
 * COMMIT and ROLLBACK answer through the session's TransactionHandle, and dbo.sysdatabases through
 * SysDatabasesTable.
 */
public class SqlBatch extends TdsCommand {
	@Override
	public void execute(SessionContext session, SqlQuery query, Object[] data) throws DbException {
		run(session, query.getText());
	}

	public void run(SessionContext session, String sql) throws DbException {
		run(session, sql, new ArrayList<>());
	}

	/** Runs the batch with the values of its parameters. */
	public void run(SessionContext session, String sql, List<ParamValue> parameters) throws DbException {
		Database database = session.getDatabase(null);
		BaseStatement statement;
		try {
			statement = new StatementFactory().createStatement(database, 1, sql);
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
		BaseStatement[] statements = statement instanceof BatchStatement ? ((BatchStatement) statement).getStatements() : new BaseStatement[] { statement };
		try {
			for (int i = 0; i < statements.length; i++) {
				session.more = i < statements.length - 1;
				run(session, statements[i], parameters);
			}
		} finally {
			session.more = false;
		}
	}

	private void run(SessionContext session, BaseStatement statement, List<ParamValue> parameters) throws DbException {
		Query command = statement.command;
		if (statement instanceof CommitStatement) {
			TransactionHandle transaction = session.getTransaction();
			if (command.getKind().equals("BEGIN")) {
				transaction.sendBegin();
				session.inTransaction = true;
			} else if (command.ifTransaction && !session.inTransaction) {
				sendDone(session, -1);
			} else if (command.getKind().equals("COMMIT")) {
				transaction.sendCommit();
				session.inTransaction = false;
			} else {
				transaction.sendRollback();
				session.inTransaction = false;
			}
			return;
		}
		if (statement instanceof SelectStatement && command.getTable() != null && SysDatabasesTable.SYS_DATABASES_NAME.equalsIgnoreCase(command.getTable().getName())) {
			new SysDatabasesTable(new DatabaseCatalog(new String[] { session.getDatabase(null).getCatalog() })).execute(session, command, null);
			return;
		}
		CommandResult result;
		try {
			result = statement.execute(parameters);
		} catch (Exception e) {
			throw new DbException(16, AsnException.messageOf(e));
		}
		if (result instanceof RowSource) {
			writeRows(session, (RowSource) result, (short) 0, false);
		} else {
			sendDone(session, result == null ? -1 : result.getUpdateCount());
		}
	}

	/** Ends the command with a DONE that carries the count of rows it changed, if it gives one (not -1). */
	private void sendDone(SessionContext session, int count) {
		PacketBuffer buf = new PacketBuffer();
		PacketWriter.writeDone(buf, PacketWriter.TOKEN_DONE, count < 0 ? 0 : 0x10, 0, Math.max(count, 0));
		sendPacket(session, TABULAR_RESULT, buf, true);
	}
}
