/*
 * Sequence element (tag 48) made of a header then a body. encode nests both inside one element,
 * and decode checks the tag and reads them back in the same order.
 */
package DorsaTec;

class CompositeRecord extends AsnObject {
	RecordHeader header;
	RecordBody body;

	public CompositeRecord() {
		this.header = new RecordHeader();
		this.body = new RecordBody();
		this.tag = 48;
	}

	@Override
	public void encode(AsnStream out) throws AsnException {
		AsnStream temp = new AsnStream();
		this.header.encode(temp);
		this.body.encode(temp);
		temp.setTag(this.tag);
		out.writeElement(temp.getTag(), temp.getBuffer(), temp.getOffset(), temp.getLength());
	}

	@Override
	public void decode(AsnStream input) throws AsnException {
		AsnStream seq = input.readNested();
		verifyTag(seq);
		this.header.decode(seq);
		this.body.decode(seq);
		seq.endNested();
	}
}
