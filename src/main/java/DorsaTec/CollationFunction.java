package DorsaTec;

import java.sql.Types;

/**
 * COLLATIONNAME(): the name of the collation that text columns are sent with.
 */
public class CollationFunction extends SystemFunction {
	public static final String SERVER_COLLATION = "SQL_Latin1_General_CP1_CI_AS";

	public CollationFunction(String name, DataType resultType) {
		super(name, resultType, Types.NVARCHAR, 0, 0);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);
		return SERVER_COLLATION;
	}
}
