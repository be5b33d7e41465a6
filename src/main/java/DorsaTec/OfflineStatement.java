package DorsaTec;

import java.util.List;

/**
 * A command answered from the offline store while the connection is offline: a SELECT of a table
 * reads the table's cache table there, one without a table is answered as online; other commands
 * are not supported.
 */
public class OfflineStatement extends BaseStatement {
	private final String store;

	public OfflineStatement(String store) {
		this.store = store;
	}

	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		SelectStatement select = command.getSelect() != null ? command.getSelect() : command.getCachedQuery() != null ? command.getStatement() : null;
		if (select == null) {
			return super.execute(parameters);
		}
		if (StringUtils.isNullOrEmpty(select.getTableName())) {
			SelectStatement online = new SelectStatement();
			online.initialize(database, command, commandType);
			return online.execute(parameters);
		}
		CachedQueryStatement cached = new CachedQueryStatement();
		cached.initialize(database, command, commandType);
		return cached.read(new CacheConnection(store), parameters);
	}
}
