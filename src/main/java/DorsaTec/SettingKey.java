package DorsaTec;

/**
 * The names of the program-wide settings.
 */
public enum SettingKey {
	CheckCacheUseParentId, SupportSQLSelectInto, ReplicationTimeCheckColumn, Dialect, SupportsMultipleSchemas, IteratorMode,
	RetryWaitTime, MaximumRequestRetries, ADOOpsFullColumnNameForJoins, ADOOpsTableAliasAsPrefix, SchemaMode
}
