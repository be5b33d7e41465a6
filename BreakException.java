package DorsaTec;

/**
 * Thrown by a tag with action="break": the enclosing loop stops.
 */
public class BreakException extends TagException {
	public BreakException(Element element) {
		super("rsb:break", "break outside of a loop", element);
	}
}
