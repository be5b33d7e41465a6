package DorsaTec;

/**
 * A SQL function: its name, result type (java.sql.Types) and the number of arguments it takes.
 */
public abstract class FunctionBase {
	private final String name;
	private final int sqlType;
	private final int minArgs;
	private final int maxArgs;

	protected FunctionBase(String name, int sqlType, int minArgs, int maxArgs) {
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public String getName() {
		return name;
	}

	/** The java.sql.Types type of the function's result. */
	public int getSqlType() {
		return sqlType;
	}

	public abstract Object evaluate(Object[] args) throws Exception;

	/** Fails when the number of arguments is outside the function's range. */
	protected void checkArguments(Object[] args) throws FunctionException {
		int count = args == null ? 0 : args.length;
		if (count < minArgs || count > maxArgs) {
			throw FunctionException.create("Function", "The function {0} takes from {1} to {2} arguments, not {3}.", new Object[] { getName(), minArgs, maxArgs, count });
		}
	}

	protected void validateArguments(Object[] args) throws FunctionException {
		checkArguments(args);
	}
}
