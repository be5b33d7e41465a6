package DorsaTec;

/**
 * An error raised while a script is read or run.
 */
public class ParseException extends ProcessingException {
	public ParseException(String source, String message) {
		super(source, message);
	}
}
