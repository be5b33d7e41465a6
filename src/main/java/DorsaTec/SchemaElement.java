package DorsaTec;

/**
 * An element of a schema document read at the document's cursor: its Name attribute, the type it
 * belongs to and how many levels of nested types may still be read below it.
 */
class SchemaElement {
	private final String typeName;
	private final String name;
	private final int limitDepth;

	SchemaElement(String type, FlatDocument document, int limitDepth) {
		this.typeName = type;
		this.name = document.getAttribute("Name");
		this.limitDepth = limitDepth;
	}

	public String getTypeName() {
		return typeName;
	}
}
