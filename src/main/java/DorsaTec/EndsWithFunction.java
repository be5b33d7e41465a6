/*
 * SQL function ENDSWITH, taking exactly two arguments and returning 1 when the first, as a string,
 * ends with the second, otherwise 0.
 */
package DorsaTec;

import java.sql.Types;

public class EndsWithFunction extends FunctionBase {

	public EndsWithFunction() {
		super("ENDSWITH", Types.INTEGER, 2, 2);
	}

	@Override
	public Object evaluate(Object[] arguments) throws Exception {
		validateArguments(arguments);
		if ((arguments[0] == null) || (arguments[1] == null)) {
			throw FunctionException.create("Function", FunctionException
					.localize("The parameter is not a valid value."), new Object[] {});  //$NON_NLS_1$
		} else {
			String value = ObjectConverter.asString(arguments[0], null);
			String condition = ObjectConverter.asString(arguments[1], null);
			// An empty suffix string yields 1, since every string ends with it.
			return (value.endsWith(condition) ? 1 : 0);
		}
	}
}
