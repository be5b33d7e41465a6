package DorsaTec;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

/**
 * SELECT SCOPE_IDENTITY(): the id of the row inserted last.
 */
public class ScopeIdentityStatement extends BaseStatement {
	/**
	 * The key of the record the session's last INSERT created; a session runs its commands on a
	 * thread of its own, so it is kept per thread.
	 */
	static final ThreadLocal<String> LAST_INSERT = new ThreadLocal<>();

	/** One row of one column named after its alias: that key, NULL before any INSERT. */
	@Override
	public CommandResult execute(List<ParamValue> parameters) {
		String alias = command.getSelect().getColumns().get(0).getAlias();
		Vector<Notification> columns = new Vector<>();
		columns.add(VectorRowSource.column(alias == null ? "" : alias, Types.BIGINT, 19, false));
		Vector<Object> row = new Vector<>();
		row.add(LAST_INSERT.get());
		Vector<Vector<Object>> rows = new Vector<>();
		rows.add(row);
		return new VectorRowSource(columns, rows);
	}
}
