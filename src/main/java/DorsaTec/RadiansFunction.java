/*
 * Implements RADIANS as a scalar function: evaluate converts the first argument and returns the
 * result as text, and getDescription supplies the help markup.
 */
package DorsaTec;

/**
*	Description: Returns the angle in radians of an angle in degrees.
*	@category Math
*/
public class RadiansFunction extends ScalarFunction implements Documented
{
    /*
     * Help text describing the function.
     */
    @Override
    public String getDescription()
    {
        return "<rsb:info title='RADIANS ( float_expression )' desc='Returns " +
            "the angle in radians of the angle in degrees.'>" +
            "<ns prefix='SqlMath'        name='http://www.vendor.example/formatters/string' />" +
            "<input name='float_expression' desc='The degrees of the angle " +
            "as a float expression.' required='true' /><output desc='The " +
            "angle in radians.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params)
        throws ProcessingException
    {
        // Only params[0] is read; any extra parameters are ignored.
        if (params.length < 1)
            throw Messages.error("RADIANS", "You must set " +
                                             "one parameter.", new Object[0]);

        // The one-element array works as an out parameter that tryParseDouble fills when parsing
        // succeeds.
        double[] value = new double[1];
       if (!NumberUtils.tryParseDouble(params[0],value))
            NumberUtils.invalidNumber("RADIANS", params[0]);
        // Concatenating with an empty string turns the double into its default Java text form.
        return ""+NumberUtils.toRadians(value[0]);
    }

}
