package DorsaTec;

/**
 * An error in one tag of a script; the message names the line of its element.
 */
public class TagException extends ScriptException {
	private final Element element;

	public TagException(String tag, String message, Element element) {
		super(tag, element != null && element.line > 0 ? message + " (line " + element.line + ")" : message);
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
}
