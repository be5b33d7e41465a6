package DorsaTec;

/**
 * The names of the program-wide settings.
 */
public enum SettingKey {
	CheckCacheUseParentId, SupportSQLSelectInto, ReplicationTimeCheckColumn, Dialect
}
