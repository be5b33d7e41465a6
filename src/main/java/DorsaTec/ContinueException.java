package DorsaTec;

/**
 * Thrown by a tag with action="continue": the enclosing loop goes on with its next item.
 */
public class ContinueException extends ScriptException {
	private final Element element;

	public ContinueException(Element element) {
		super("rsb:continue", "continue outside of a loop");
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
}
