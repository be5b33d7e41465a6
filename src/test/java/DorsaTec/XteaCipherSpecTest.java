/*
 * Checks XteaCipherSpec against a published XTEA vector and round-trips data through its encryptor
 * and decryptor. It also checks that a bad key size, a bad round count and malformed ciphertext
 * throw MacException. The run helper, which XxteaCipherSpecTest also uses, feeds data to a
 * CipherInstance in two process calls and joins the outputs. This checks that an instance buffers
 * partial blocks between calls.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class XteaCipherSpecTest {
	static byte[] run(CipherInstance c, byte[] data, int split) throws MacException {
		// The first call isn't final, so the instance may hold back a partial block. The second
		// call is final and must flush it along with the padding.
		byte[] a = c.process(Arrays.copyOf(data, split), false);
		byte[] b = c.process(Arrays.copyOfRange(data, split, data.length), true);
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	@Test
	void standardXteaVectorAndRoundTrip() throws Exception {
		// Published XTEA vector: key 000102..0f, "ABCDEFGH" -> 497df3d072612cb5 (a zero IV makes
		// the first CBC block plain XTEA).
		byte[] key = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");
		CipherInstance enc = new XteaCipherSpec().createEncryptor(key, new byte[8]);
		byte[] ct = enc.process("ABCDEFGH".getBytes(), true);
		assertEquals("497df3d072612cb5", HexFormat.of().formatHex(ct, 0, 8));
		// An 8-byte message still gains a full padding block when final, giving 16.
		assertEquals(16, ct.length);

		XteaCipherSpec spec = new XteaCipherSpec();
		byte[] iv = "8 bytes!".getBytes();
		byte[] msg = "twenty-one byte text.".getBytes();
		// Splits at 5 and then at 9, and neither falls on an 8-byte boundary, so partial blocks
		// must carry over between calls in both directions.
		byte[] sealed = run(spec.createEncryptor(key, iv), msg, 5);
		assertArrayEquals(msg, run(spec.createDecryptor(key, iv), sealed, 9));
	}

	@Test
	void rejectsBadSetupAndCiphertext() throws Exception {
		XteaCipherSpec spec = new XteaCipherSpec();
		// An 8-byte key is refused, since XTEA takes 16.
		assertThrows(MacException.class, () -> spec.setKey(new byte[8]));
		spec.setRounds(63);
		// setRounds(63) is accepted, and the error only shows when an instance is created.
		assertThrows(MacException.class, () -> spec.createEncryptor(new byte[16], new byte[8]));
		CipherInstance dec = new XteaCipherSpec().createDecryptor(new byte[16], new byte[8]);
		// A final input of 12 bytes isn't a multiple of the 8-byte block.
		assertThrows(MacException.class, () -> dec.process(new byte[12], true));
		// Even a single whole block fails here when given as the whole final ciphertext.
		assertThrows(MacException.class, () -> dec.process(new byte[8], true));
	}
}
