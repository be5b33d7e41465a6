package DorsaTec;

/**
 * Thrown by a tag with action="break": the enclosing loop stops.
 */
public class BreakException extends ScriptException {
	private final Element element;

	public BreakException(Element element) {
		super("rsb:break", "break outside of a loop");
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
}
