package DorsaTec;

/**
 * How a session encodes typed values: the collation sent with text columns.
 */
public class TypeContext {
	/** SQL_Latin1_General_CP1_CI_AS: LCID 0x0409, case-insensitive, sort id 52. */
	public static final byte[] DEFAULT_COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };

	private final byte[] collation;

	public TypeContext(byte[] collation) {
		this.collation = collation;
	}

	public byte[] getCollation() {
		return collation;
	}
}
