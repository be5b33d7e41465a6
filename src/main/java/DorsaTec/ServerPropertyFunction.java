/*
 * Answers SERVERPROPERTY by looking up its one argument in a fixed table that is filled once, when
 * the class loads.
 */
package DorsaTec;

import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;

/**
 * SERVERPROPERTY(name): a property of this server, or NULL for a name it doesn't have.
 */
public class ServerPropertyFunction extends SystemFunction {
	/**
	 * Keys compare ignoring case, so 'servername' finds the ServerName entry.
	 */
	private static final Map<String, Object> PROPERTIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		PROPERTIES.put("ServerName", SessionContext.SERVER_NAME);
		PROPERTIES.put("MachineName", SessionContext.SERVER_NAME);
		PROPERTIES.put("ProductVersion", "1.0.0.0");
		PROPERTIES.put("Collation", CollationFunction.SERVER_COLLATION);
		PROPERTIES.put("IsSingleUser", 0);
	}

	public ServerPropertyFunction(String name, DataType resultType) {
		super(name, resultType, Types.NVARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);
		// A null argument and an unknown name both give null.
		return args[0] == null ? null : PROPERTIES.get(args[0].toString());
	}
}
