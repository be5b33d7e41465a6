/*
 * Reads through DotStuffingInputStream with readAllBytes over a source that returns at most 2
 * bytes per read, so line starts fall across reads; each line that begins with a dot gains one
 * more, the unterminated last line included.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class DotStuffingInputStreamTest {
	@Test
	void doublesLeadingDotsThroughReadAllBytesOverSlowStream() throws IOException {
		InputStream slow = new ByteArrayInputStream("a\n.b\n..c\n.".getBytes(StandardCharsets.US_ASCII)) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 2));
			}
		};
		try (InputStream in = new DotStuffingInputStream(slow)) {
			assertEquals("a\n..b\n...c\n..", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
	}
}
