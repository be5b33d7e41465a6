package DorsaTec;

/**
 * A function over text arguments, such as RADIANS(x).
 */
public abstract class ScalarFunction {
	public abstract String evaluate(String[] params) throws ParseException2;

	public String getDescription() {
		return null;
	}
}
