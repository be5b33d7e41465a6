package DorsaTec;

/**
 * The result-mode flags a command runs with: 1 for a single row, 2 for the columns only.
 */
public final class ExecutionMode {
	public static final int SINGLE_ROW = 1;
	public static final int SCHEMA_ONLY = 2;

	private ExecutionMode() {
	}

	public static boolean isSingleRow(int mode) {
		return (mode & SINGLE_ROW) != 0;
	}

	public static boolean isSchemaOnly(int mode) {
		return (mode & SCHEMA_ONLY) != 0;
	}
}
