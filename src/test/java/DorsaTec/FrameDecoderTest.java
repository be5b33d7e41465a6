/*
 * Feeds FrameDecoder, which reads a header, an optional body and a trailer, with input that grows
 * one byte at a time: every shorter prefix leaves complete false, and the whole frame decodes with
 * all its bytes reported as consumed. frame builds an encoded frame with or without a body, and a
 * frame without one decodes with the body not present.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class FrameDecoderTest {
	private static byte[] frame(byte[] body) {
		FrameDecoder fd = new FrameDecoder();
		fd.header.content = new byte[] { 5 };
		fd.body.content = body;
		fd.body.setPresent(body != null);
		fd.trailer.content = "end".getBytes();
		CodecBuffer out = new CodecBuffer();
		fd.encode(out);
		return out.toByteArray();
	}

	@Test
	void decodesInputFedOneByteAtATime() {
		byte[] all = HexFormat.of().parseHex("300c020105a1030201010402aabb");
		FrameDecoder fd = new FrameDecoder();
		for (int n = 1; n < all.length; n++) {
			fd.decode(Arrays.copyOf(all, n), 0);
			assertFalse(fd.complete);
		}
		assertEquals(all.length, fd.decode(all, 0));
		assertTrue(fd.complete);
		assertTrue(fd.body.isPresent());
		assertArrayEquals(new byte[] { 2, 1, 1 }, fd.body.content);
		assertArrayEquals(new byte[] { (byte) 0xaa, (byte) 0xbb }, fd.trailer.content);
	}

	@Test
	void bodyIsAbsentWithoutVersionOne() {
		byte[] all = frame(null);
		FrameDecoder fd = new FrameDecoder();
		assertEquals(all.length, fd.decode(all, 0));
		assertFalse(fd.body.isPresent());
		assertArrayEquals("end".getBytes(), fd.trailer.content);
	}
}
