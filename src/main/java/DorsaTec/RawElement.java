package DorsaTec;

/**
 * An element kept as its content octets, without looking inside.
 */
public class RawElement extends AsnObject {
	byte[] content = new byte[0];

	public RawElement(int tag) {
		this.tag = tag;
	}

	@Override
	public void encode(AsnStream out) throws AsnException {
		out.writeElement(tag, content, 0, content.length);
	}

	@Override
	public void decode(AsnStream in) throws AsnException {
		content = in.readElement(tag);
	}
}
