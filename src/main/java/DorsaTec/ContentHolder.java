package DorsaTec;

/**
 * An explicitly tagged, optional element ([0] EXPLICIT in CMS) around one inner object.
 */
public class ContentHolder {
	final int tag;
	private boolean present;
	AsnObject value;

	public ContentHolder(int tag) {
		this.tag = tag;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public void encode(AsnStream out) throws AsnException {
		if (value == null)
			throw new AsnException(AsnObject.BAD_DATA, "The content is marked present but not set.");
		AsnStream temp = new AsnStream();
		value.encode(temp);
		temp.wrap(tag);
		out.append(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getUnusedBits());
	}

	/** Reads the tagged element, decodes its content into inner and keeps inner as the value. */
	public void decodeInto(AsnStream in, AsnObject inner) throws AsnException {
		AsnStream nested = in.readNested();
		if (nested.getTag() != tag)
			throw new AsnException(AsnObject.UNEXPECTED_TAG, String.format("Expected tag 0x%02x, found 0x%02x.", tag, nested.getTag()));
		inner.decode(nested);
		nested.endNested();
		value = inner;
		present = true;
	}
}
