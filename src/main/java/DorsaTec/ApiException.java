/*
 * A ProcessingException whose one-argument form leaves the source empty.
 */
package DorsaTec;

public class ApiException extends ProcessingException {
	public ApiException(String message) {
		super("", message);
	}

	public ApiException(String source, String message) {
		super(source, message);
	}
}
