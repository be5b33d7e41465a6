package DorsaTec;

/**
 * Thrown by a tag with action="continue": the enclosing loop goes on with its next item.
 */
public class ContinueException extends TagException {
	public ContinueException(Element element) {
		super("rsb:continue", "continue outside of a loop", element);
	}
}
