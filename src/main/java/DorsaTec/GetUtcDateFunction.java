/*
 * SQL function GETUTCDATE, declared as returning a timestamp, that accepts no arguments and hands
 * evaluation to DateFunctionImpl.
 */
package DorsaTec;

import java.sql.Types;

public class GetUtcDateFunction extends FunctionBase
{
	public GetUtcDateFunction()
	{
	  super("GETUTCDATE", Types.TIMESTAMP, 0, 0); //$NON-NLS-1$
	}

	@Override
	public Object evaluate(Object[] arguments) throws Exception
	{
		validateArguments(arguments);
		return new DateFunctionImpl().evaluate(arguments);
	}
}
