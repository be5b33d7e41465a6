package DorsaTec;

/**
 * An ASN.1 type that encodes itself into and decodes itself from an AsnStream.
 */
public abstract class AsnObject {
	static final int BAD_DATA = 220;
	static final int UNEXPECTED_TAG = 221;

	/** The tag of the element, class and constructed bits included (0x30 for a SEQUENCE). */
	protected int tag;

	public abstract void encode(AsnStream out) throws AsnException;

	public abstract void decode(AsnStream in) throws AsnException;

	/** Checks that a stream opened by readNested is an element with this object's tag. */
	public void verifyTag(AsnStream nested) throws AsnException {
		if (nested.getTag() != tag)
			throw new AsnException(UNEXPECTED_TAG, String.format("Expected tag 0x%02x, found 0x%02x.", tag, nested.getTag()));
	}
}
