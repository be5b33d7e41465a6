package DorsaTec;

/**
 * A name of the form [catalog.][schema.]name; brackets and quotes are taken off the parts.
 */
public class QualifiedName {
	private final String catalog;
	private final String schema;
	private final String name;
	private ElementVisitor resolver;

	/** Splits text into its parts; text that is not a dotted name is kept whole as the name. */
	public QualifiedName(String text) {
		String[] parts = null;
		if (text != null) {
			try {
				ParseReader reader = new ParseReader(text);
				parts = ParserUtil.splitName(reader);
				if (!reader.isAtEnd()) {
					parts = null;
				}
			} catch (ProcessingException e) {
				parts = null;
			}
		}
		if (parts == null) {
			parts = new String[] { null, null, text };
		}
		this.catalog = parts[0];
		this.schema = parts[1];
		this.name = parts[2];
	}

	public QualifiedName(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public QualifiedName getQualifiedName() {
		return this;
	}

	/** Sets what reads the rows of this table for a result. */
	public void setResolver(ElementVisitor resolver) {
		this.resolver = resolver;
	}

	public ElementVisitor getResolver() {
		return resolver;
	}

	public String getTableName() {
		return name;
	}

	/** The parts that are given, joined with dots. */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { catalog, schema, name }) {
			if (part != null) {
				if (sb.length() > 0) {
					sb.append('.');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
