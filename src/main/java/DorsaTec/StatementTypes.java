package DorsaTec;

import java.util.Set;

/**
 * Names the parser and the statement factory recognize: the system tables, and the procedure
 * names of commands that insert or update rows.
 */
public final class StatementTypes {
	private static final Set<String> SYSTEM_TABLES = Set.of("sys_tables", "sys_tablecolumns");

	private StatementTypes() {
	}

	/** Whether the lower-case name is a system table. */
	public static boolean isSystemTable(String name) {
		return SYSTEM_TABLES.contains(name);
	}

	public static boolean isInsertName(String name) {
		return name.equalsIgnoreCase("INSERT");
	}

	public static boolean isUpdateName(String name) {
		return name.equalsIgnoreCase("UPDATE");
	}
}
