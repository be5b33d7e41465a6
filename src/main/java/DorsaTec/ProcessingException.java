package DorsaTec;

/**
 * An error of the program; source names the part that raised it.
 */
public class ProcessingException extends HubspotException {
	public ProcessingException(String source, String message) {
		super(source, message);
	}
}
