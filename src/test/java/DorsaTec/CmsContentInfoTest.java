/*
 * Round-trips a CMS ContentInfo through DER with AsnStream: encode fills contentType and marks the
 * content present, and decode must turn the data OID 1.2.840.113549.1.7.1 back into a Data object
 * with the same bytes. Decoding fails for a content type it does not recognise and for input one
 * byte short.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CmsContentInfoTest {
	private static byte[] encode(String oid, AsnObject inner) throws AsnException {
		CmsContentInfo ci = new CmsContentInfo();
		ci.contentType.value = oid;
		ci.content.value = inner;
		ci.content.setPresent(true);
		AsnStream out = new AsnStream();
		ci.encode(out);
		// The stream's buffer may be larger than the encoding, so only the slice starting at
		// getOffset and running for getLength bytes is returned.
		return java.util.Arrays.copyOfRange(out.getBuffer(), out.getOffset(), out.getOffset() + out.getLength());
	}

	@Test
	void dataRoundTrips() throws AsnException {
		Data data = new Data();
		data.content = "hello".getBytes();
		byte[] der = encode("1.2.840.113549.1.7.1", data);
		assertEquals("301406092a864886f70d010701a007040568656c6c6f", HexFormat.of().formatHex(der));

		CmsContentInfo back = new CmsContentInfo();
		back.decode(new AsnStream(der));
		assertEquals("1.2.840.113549.1.7.1", back.contentType.value);
		assertArrayEquals("hello".getBytes(), ((Data) back.content.value).content);
	}

	@Test
	void unknownContentTypeFails() throws AsnException {
		byte[] der = encode("1.2.3.4", new Data());
		AsnException e = assertThrows(AsnException.class, () -> new CmsContentInfo().decode(new AsnStream(der)));
		assertEquals(CmsContentInfo.UNRECOGNIZED_CONTENT_TYPE, e.getCode());
	}

	@Test
	void truncatedInputFails() throws AsnException {
		byte[] der = encode("1.2.840.113549.1.7.1", new Data());
		assertThrows(AsnException.class, () -> new CmsContentInfo().decode(new AsnStream(der, 0, der.length - 1)));
	}
}
