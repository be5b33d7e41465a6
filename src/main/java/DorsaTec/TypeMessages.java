/*
 * Builds error text; unsupported(7) gives "Unsupported field type: 7.".
 */
package DorsaTec;

/**
 * Messages about data types.
 */
public final class TypeMessages {
	private TypeMessages() {
	}

	public static String unsupported(int fieldType) {
		return "Unsupported field type: " + fieldType + ".";
	}
}
