package DorsaTec;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SQL functions a SELECT list can call, by name in any case.
 */
public final class FunctionRegistry {
	private static final Map<String, FunctionBase> functions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		register(new MinFunction());
		register(new EndsWithFunction());
		register(new CurrentDateFunction());
		register(new GetUtcDateFunction());
		SystemFunction.registerAll();
	}

	private FunctionRegistry() {
	}

	public static synchronized void register(FunctionBase function) {
		functions.put(function.getName(), function);
	}

	/** The function of that name, or null. */
	public static synchronized FunctionBase lookup(String name) {
		return functions.get(name);
	}
}
