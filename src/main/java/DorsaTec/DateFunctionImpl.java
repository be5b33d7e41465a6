package DorsaTec;

import java.sql.Types;

/**
 * The current date and time in UTC.
 */
public class DateFunctionImpl extends FunctionBase {
	public DateFunctionImpl() {
		super("UTCNOW", Types.TIMESTAMP, 0, 0);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		checkArguments(args);
		return DateTime.utcNow();
	}
}
