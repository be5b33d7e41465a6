package DorsaTec;

/**
 * A table the server answers itself, without a data source.
 */
public abstract class VirtualTable extends TdsCommand {
	public abstract void execute(SessionContext session, Query query, Object[] data) throws DbException;

	@Override
	public void execute(SessionContext session, SqlQuery query, Object[] data) throws DbException {
		execute(session, (Query) query, data);
	}
}
