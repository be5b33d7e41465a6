package DorsaTec;

/**
 * An error raised while a script is read or run.
 */
public class ScriptException extends ProcessingException {
	public ScriptException(String source, String message) {
		super(source, message);
	}
}
