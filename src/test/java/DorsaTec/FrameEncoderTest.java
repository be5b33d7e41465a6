/*
 * Round-trips FrameEncoder, with an integer header, a non-ASCII string body and a byte trailer,
 * and CompositeRecord through AsnStream. bytes keeps only the written slice of the stream's
 * buffer. Overwriting the first byte of the CompositeRecord encoding with 0x31 must make decoding
 * fail.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class FrameEncoderTest {
	private static byte[] bytes(AsnStream s) {
		return Arrays.copyOfRange(s.getBuffer(), s.getOffset(), s.getOffset() + s.getLength());
	}

	@Test
	void frameRoundTrips() throws AsnException {
		FrameEncoder fe = new FrameEncoder();
		fe.headerCodec.value = BigInteger.valueOf(300);
		fe.bodyCodec.value = "körper";
		fe.trailerCodec.content = new byte[] { 9 };
		AsnStream out = new AsnStream();
		fe.encode(out);

		FrameEncoder back = new FrameEncoder();
		back.decode(new AsnStream(bytes(out)));
		assertEquals(BigInteger.valueOf(300), back.headerCodec.value);
		assertEquals("körper", back.bodyCodec.value);
		assertArrayEquals(new byte[] { 9 }, back.trailerCodec.content);
	}

	@Test
	void compositeRecordRoundTripsAndChecksItsTag() throws AsnException {
		CompositeRecord rec = new CompositeRecord();
		rec.header.content = new byte[] { 2, 1, 7 };
		// 300 body bytes need a long-form DER length, since lengths above 127 do not fit in one
		// byte.
		rec.body.content = new byte[300];
		AsnStream out = new AsnStream();
		rec.encode(out);
		byte[] der = bytes(out);

		CompositeRecord back = new CompositeRecord();
		back.decode(new AsnStream(der));
		assertArrayEquals(new byte[] { 2, 1, 7 }, back.header.content);
		assertEquals(300, back.body.content.length);

		der[0] = 0x31;
		assertThrows(AsnException.class, () -> new CompositeRecord().decode(new AsnStream(der)));
	}
}
