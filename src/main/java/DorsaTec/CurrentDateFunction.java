package DorsaTec;

import java.sql.Types;

/**
 * CURRENT_DATE returns a value made from today's year, month and day, dropping the time of day.
 */
public class CurrentDateFunction extends FunctionBase
{
	/**
	 * Default constructor.
	 */
	public CurrentDateFunction()
	{
		super("CURRENT_DATE", Types.DATE, 0, 0);
	}
	
	/**
	 * Execute the function with the supplied arguments.
	 * 
	 * @param inputs the function arguments.
	 * @return the current date.
	 * @throws Exception where an error occurs.
	 */
	@Override
	public Object evaluate(Object[] inputs) throws Exception
	{
		//Check the inputs.
		checkArguments(inputs);

		//Fetch the current time.
		DateTime now = DateTime.now();

		//Now return a date from the current time.
		return new DateTime(now.getYear(), now.getMonth(), now.getDay());
	}
}
