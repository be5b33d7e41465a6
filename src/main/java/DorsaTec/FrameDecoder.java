/*
 * Decodes a 0x30-tagged frame of header, optional body with context tag 1, and trailer, and
 * encodes the same parts in that order. decodeContent can be called again as data arrives: it
 * returns early at the first incomplete part, and versionRead keeps the version from being read
 * twice.
 */
package DorsaTec;

class FrameDecoder extends BaseCodec {
	HeaderCodec header = new HeaderCodec();
	BaseCodec body = new BaseCodec();
	PayloadCodec trailer = new PayloadCodec();

	private boolean versionRead = false;

	public FrameDecoder() {
		tag = 0x30;
		body.setContextTag(1);
	}

	@Override
	public void encode(CodecBuffer obos) throws CodecException {
		CodecBuffer os = new CodecBuffer();

		header.encode(os);
		if (body.isPresent())
			body.encode(os);
		trailer.encode(os);

		os.wrap(tag);
		obos.write(os.toByteArray());
	}

	@Override
	protected int decodeContent(byte ab[], int offset) {
		offset = header.decode(ab, offset);
		if (!header.complete)  // need more data
			return offset;
		if (!versionRead) {
			// The version's bytes have not all arrived, so it cannot be read yet.
			if (readInt(ab, offset) == NOT_ARRIVED)
				return offset;
			readVersion(ab, offset);
		}
		// body
		if (body.isPresent()) {
			offset = body.decode(ab, offset);
			// The trailer follows a complete body only.
			if (!body.complete)
				return offset;
		}
		// trailer
		offset = trailer.decode(ab, offset);

		if (!trailer.complete)
			return offset;

		return finishDecode(ab, offset);
	}

	private void readVersion(byte ab[], int offset) {
		int extendedVersion = readInt(ab, offset);
		// A version value of 1 marks the body present; any other value marks it absent, so
		// decoding and encoding skip it.
		if (extendedVersion == 1)
			body.setPresent(true);
		else
			body.setPresent(false);
		versionRead = true;
	}

}
