package DorsaTec;

/**
 * A function over text arguments, such as RADIANS(x).
 */
public abstract class ScalarFunction {
	public abstract String evaluate(String[] params) throws ProcessingException;

	public String getDescription() {
		return null;
	}
}
