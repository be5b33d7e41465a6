package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class FrameDecoderTest {
	private static byte[] frame(byte[] body) {
		FrameDecoder fd = new FrameDecoder();
		fd.header.content = new byte[] { 5 };
		fd.body.content = body;
		fd.body.setPresent(body != null);
		fd.trailer.content = "end".getBytes();
		PacketBuffer2 out = new PacketBuffer2();
		fd.encode(out);
		return out.toByteArray();
	}

	@Test
	void decodesInputFedInTwoParts() {
		byte[] body = { 2, 1, 1, 4, 2, 'h', 'i' };
		byte[] all = frame(body);
		FrameDecoder fd = new FrameDecoder();
		fd.decode(Arrays.copyOf(all, 10), 0);
		assertFalse(fd.complete);

		assertEquals(all.length, fd.decode(all, 0));
		assertTrue(fd.complete);
		assertTrue(fd.body.isPresent());
		assertArrayEquals(body, fd.body.content);
		assertArrayEquals("end".getBytes(), fd.trailer.content);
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
