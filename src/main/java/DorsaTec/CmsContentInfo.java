/*
 * Encodes and decodes a tagged structure made of a content-type object identifier followed by
 * optional content. On decode the identifier picks which of five content classes receives the
 * content, and content counts as present only when bytes remain after the identifier.
 */
package DorsaTec;

class CmsContentInfo extends AsnObject {
	public CmsContentInfo() {
		tag = 0x30;
	}
	public CmsContentInfo(boolean detached) {
		tag = 0x30;
		this.detached = detached;
	}
	ObjectIdentifier contentType = new ObjectIdentifier();
	ContentHolder content = new ContentHolder(0xa0);
	boolean detached = false;
	/**
	 * Error code carried by the AsnException raised for an unknown content-type identifier.
	 */
	public static final int UNRECOGNIZED_CONTENT_TYPE = 224;

	@Override
	public void encode(AsnStream asn1) throws AsnException {
		AsnStream temp = new AsnStream();
		contentType.encode(temp);
		if (content.isPresent()) {
			content.encode(temp);
		}
		temp.wrap(tag);
		asn1.append(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getUnusedBits());
	}

	@Override
	public void decode(AsnStream asn1) throws AsnException {
		asn1 = asn1.readNested();
		verifyTag(asn1);
		contentType.decode(asn1);
		content.setPresent(!asn1.atEnd());
		if (content.isPresent()) {
			// An unknown identifier is held rather than thrown at once, so endNested still runs
			// and the nested read is closed before the error leaves.
			AsnException ex = null;
			if (contentType.value.equals("1.2.840.113549.1.7.3")) {
				content.decodeInto(asn1, new EnvelopedData());
			} else if (contentType.value.equals("1.2.840.113549.1.7.2")) {
				content.decodeInto(asn1, new CmsSignedData());
			} else if (contentType.value.equals("1.2.840.113549.1.7.1")) {
				content.decodeInto(asn1, new Data());
			} else if (contentType.value.equals("1.2.840.113549.1.9.16.1.9")) {
				content.decodeInto(asn1, new CompressedData());
			} else if (contentType.value.equals("1.2.840.113549.1.7.6")) {
				content.decodeInto(asn1, new EncryptedData());
			} else {
				ex = new AsnException(UNRECOGNIZED_CONTENT_TYPE, "Unrecognized Content-Type object identifier " + contentType.value);
			}
			asn1.endNested();
			if (ex != null) {
				throw ex;
			}
		} else {
			asn1.endNested();
		}
	}
}
