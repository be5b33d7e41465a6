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
	private final ImportScope imports;

	public MetadataItem(String name, int type, Element element, ImportScope imports) {
		this.name = name;
		this.type = type;
		this.element = element;
		this.imports = imports;
	}

	public Element getElement() {
		return element;
	}

	/** The imports of the script that holds the item, through which its own calls resolve. */
	public ImportScope getImports() {
		return imports;
	}
}
