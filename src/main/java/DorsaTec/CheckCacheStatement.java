package DorsaTec;

import java.util.List;

/**
 * CHECKCACHE table [STAGING table] [FROM 'time'] [TO 'time'] [UPDATE] [SKIPDELETE]: compares the
 * cache table with its source and, with UPDATE, repairs the cache.
 */
public class CheckCacheStatement extends BaseStatement {
	/** The source table; the cache table has the same name. */
	public String tableName;
	/** The cache table whose columns are searched for the modified-time column. */
	public TextField destination;
	public boolean useStagingTable;
	public String stagingTableName;
	/** The range of modified times to check, or null. */
	public DateTimeValue dateFrom;
	public DateTimeValue dateTo;
	public boolean update;
	public boolean skipDelete;

	@Override
	public void initialize(Database database, Query command, int commandType) {
		super.initialize(database, command, commandType);
		tableName = command.getTargetTable().getName();
		destination = new TextField(tableName, null, null);
	}

	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		for (Assignment option : command.getValues()) {
			switch (option.getName()) {
			case "STAGING":
				useStagingTable = true;
				stagingTableName = option.getExpression().toString();
				break;
			case "FROM":
				dateFrom = DateTimeValue.parse(option.getExpression().getValue().getValue(null), false);
				break;
			case "TO":
				dateTo = DateTimeValue.parse(option.getExpression().getValue().getValue(null), false);
				break;
			case "UPDATE":
				update = true;
				break;
			default:
				skipDelete = true;
			}
		}
		Settings.current.load(database);
		new CacheChecker(database).checkCache(this);
		return new EmptyResult(-1);
	}
}
