package DorsaTec;

public class GetUtcDateFunction extends FunctionBase
{
	public GetUtcDateFunction()
	{
	  // Minimum and maximum argument counts are both zero.
	  super("GETUTCDATE", 93, 0, 0); //$NON-NLS-1$
	}

	@Override
	public Object evaluate(Object[] arguments) throws Exception
	{
		validateArguments(arguments);
		DateFunctionImpl dateOpObj = new DateFunctionImpl();
		return dateOpObj.evaluate(arguments);
	}
}
