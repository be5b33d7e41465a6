package DorsaTec;

/** How a value is written into a JSON document. */
public final class JsonType {
	public static final int STRING = 0;
	public static final int NUMBER = 1;
	public static final int BOOLEAN = 2;
	/** The value is JSON text already. */
	public static final int RAW = 3;

	private JsonType() {
	}
}
