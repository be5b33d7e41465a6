/*
 * Encodes and decodes a 0x30-tagged sequence of an integer, a string and a trailer, always in that
 * order. Encoding builds the parts in a separate stream that is then wrapped with the tag;
 * decoding checks the tag before reading the parts from a nested stream.
 */
package DorsaTec;

class FrameEncoder extends AsnObject {
	IntegerCodec headerCodec = new IntegerCodec();
	StringCodec bodyCodec = new StringCodec();
	TrailerCodec trailerCodec = new TrailerCodec();

	public FrameEncoder() {
		tag = 0x30;
	}

	@Override
	public void encode(AsnStream os) throws AsnException {
		AsnStream sos = new AsnStream();

		headerCodec.encode(sos);
		bodyCodec.encode(sos);
		trailerCodec.encode(sos);

		sos.wrap(tag);

		os.append(sos.getBuffer(), sos.getOffset(),
				sos.getLength(), sos.getUnusedBits());
	}

	@Override
	public void decode(AsnStream is) throws AsnException {
		AsnStream sis = is.readNested();

		verifyTag(sis);
		headerCodec.decode(sis);
		bodyCodec.decode(sis);
		trailerCodec.decode(sis);

		sis.endNested();
	}
}
