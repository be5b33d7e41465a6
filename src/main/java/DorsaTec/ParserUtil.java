package DorsaTec;

/**
 * Parsing helpers shared by the SQL parser and the parse-tree elements.
 */
public final class ParserUtil {
	private ParserUtil() {
	}

	/**
	 * Reads a name of up to three dotted parts and gives {catalog, schema, name}, with the parts
	 * that are not given null (catalog..name leaves the schema null).
	 */
	public static String[] splitName(ParseReader reader) throws ProcessingException {
		String[] parts = new String[3];
		int count = 0;
		String[] read = new String[3];
		for (;;) {
			Token t = reader.next();
			if (t.kind != Token.WORD && t.kind != Token.NAME) {
				throw Messages.error("SQLParser", "Expected a name but found '{0}'.", new Object[] { t });
			}
			if (count == 3) {
				throw Messages.error("SQLParser", "The name {0} has more than three parts.", new Object[] { reader.getText() });
			}
			read[count++] = t.value;
			if (!reader.peek().equals(".")) {
				break;
			}
			reader.next();
			if (reader.peek().equals(".") && count < 3) {
				reader.next();
				read[count++] = null;
			}
		}
		System.arraycopy(read, 0, parts, 3 - count, count);
		return parts;
	}

	/** Ends an element: no text may follow it. */
	public static void endElement(ElementBase element, ParseReader reader) throws ProcessingException {
		if (!reader.isAtEnd()) {
			throw Messages.error("Parser", "Unexpected '{0}' after the element {1}.", new Object[] { reader.peek(), element.name });
		}
	}
}
