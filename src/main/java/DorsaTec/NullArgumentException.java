/*
 * An unchecked error whose message names the null parameter.
 */
package DorsaTec;

public class NullArgumentException extends RuntimeException {
	public NullArgumentException(String paramName) {
		super("Argument must not be null: " + paramName);
	}
}
