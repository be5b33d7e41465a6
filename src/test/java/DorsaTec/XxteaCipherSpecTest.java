/*
 * Round-trips a message through XxteaCipherSpec with a 16-byte key and an 8-byte IV, using the
 * two-call run helper. It also checks that a 24-byte key throws CipherException.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XxteaCipherSpecTest {
	@Test
	void keyAndIvRoundTrip() throws Exception {
		XxteaCipherSpec spec = new XxteaCipherSpec();
		byte[] key = "sixteen byte key".getBytes();
		byte[] iv = "8 bytes!".getBytes();
		byte[] msg = "a message of more than two blocks".getBytes();
		byte[] ct = XteaCipherSpecTest.run(spec.createEncryptor(key, iv), msg, 3);
		// The 33-byte message pads up to the next multiple of 8, which is 40.
		assertEquals(40, ct.length);
		assertArrayEquals(msg, XteaCipherSpecTest.run(spec.createDecryptor(key, iv), ct, 16));
		assertThrows(CipherException.class, () -> spec.setKey(new byte[24]));
	}
}
