/*
 * Holds a named form element with a label. It is created either from a given name and label or by
 * reading both from a ParseReader. Cloning copies the base fields first and then the label.
 */
package DorsaTec;

public class TextField extends ElementBase {
	private String label;

	public TextField( String name, String label, ParseContext context ) {
		super( context );
		this.name = name;
		this.qualifiedName = new QualifiedName( this.name );
		this.label = label;
	}

	public TextField(ParseReader reader, ParseContext context) throws Exception {
		super(context);
		// Reads the name token, then the label text, then lets ParserUtil close the element.
		reader.skipSpaces();
		this.name = reader.readToken().value;
		this.qualifiedName = new QualifiedName(this.name);
		this.label = reader.readText();

		ParserUtil.endElement(this, reader);
	}

	private TextField(ParseContext parent) {
		super(parent);
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public Object clone() {
		// The private constructor leaves every field for copyFrom to fill.
		TextField tf = new TextField(null);
		tf.copyFrom(this);
		return tf;
	}

	@Override
	protected void copyFrom(ElementBase e) {
		super.copyFrom(e);
		TextField tf = (TextField) e;
		this.label = tf.label;
	}

	@Override
	public void accept( ElementVisitor visitor ) throws Exception {
	}
}
