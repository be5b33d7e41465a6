package DorsaTec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The formatters and scalar functions that expressions call by name (names ignore case).
 */
public final class Formatters {
	private static final Map<String, Object> byName = new LinkedHashMap<String, Object>();

	static {
		register("and", new AndFormatter());
		register("direxists", new DirExistsFormatter());
		register("sqrt", new SquareRootFunction());
		register("year", new YearFunction());
		register("radians", new RadiansFunction());
	}

	private Formatters() {
	}

	/** Registers a BaseFunction or a ScalarFunction under name. */
	public static synchronized void register(String name, Object function) {
		if (!(function instanceof BaseFunction) && !(function instanceof ScalarFunction))
			throw new IllegalArgumentException("Not a formatter: " + function);
		byName.put(name.toLowerCase(), function);
	}

	public static synchronized Object get(String name) {
		return byName.get(name.toLowerCase());
	}

	/** The name a function is registered under; for others its class name without the suffix. */
	public static synchronized String nameOf(Object function) {
		for (Map.Entry<String, Object> e : byName.entrySet()) {
			if (e.getValue().getClass() == function.getClass())
				return e.getKey();
		}
		String n = function.getClass().getSimpleName().replaceAll("(Formatter|Function)$", "");
		return n.toLowerCase();
	}

	/**
	 * Calls a function with a value and arguments; a scalar function gets the value as its
	 * first parameter.
	 */
	public static String call(String name, String value, String[] args) throws HubspotException {
		Object f = get(name);
		if (f == null)
			throw new ScriptException(name, "The formatter '" + name + "' does not exist.");
		if (f instanceof BaseFunction)
			return ((BaseFunction)f).evaluate(value, args);
		String[] params = new String[args.length + 1];
		params[0] = value;
		System.arraycopy(args, 0, params, 1, args.length);
		return ((ScalarFunction)f).evaluate(params);
	}
}
