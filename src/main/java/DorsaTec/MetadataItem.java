package DorsaTec;

/**
 * A named item of a script library: an rsb:script (an operation that rsb:call can run) or an
 * rsb:info with a name attribute.
 */
public class MetadataItem {
	public static final int ANY = 0;
	public static final int SCRIPT = 1;
	public static final int INFO = 2;

	private final String name;
	private final int type;
	private final Element element;

	public MetadataItem(String name, int type, Element element) {
		this.name = name;
		this.type = type;
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
}
