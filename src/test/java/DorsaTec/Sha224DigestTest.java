/*
 * Checks the SHA-224 engine against published vectors, both through the CryptoUtil factory and
 * directly, and checks that a clone carries on from the running state.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class Sha224DigestTest {
	static String hex(byte[] b) {
		return HexFormat.of().formatHex(b);
	}

	@Test
	void publishedVectors() throws Exception {
		DigestEngine d = CryptoUtil.create("SHA224");
		assertEquals(224, CryptoUtil.digestSize(d));
		assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hex(d.digest("abc".getBytes())));
		byte[] two = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
		// Feeding the 56-byte message as 20 bytes and then the remaining 36 shows that update
		// calls chain into one hash.
		d.update(two, 0, 20);
		d.update(two, 20, two.length - 20);
		assertEquals("75388b16512776cc5dba5da1fd890150b0c6455cb4f58b1952522525", hex(CryptoUtil.finish(d)));
		// This digest of empty input comes after finish and matches the empty-message hash, so
		// finish left the engine reset.
		assertEquals("d14a028c2a3a2bc9476102bb288234c415a2b01f828ea62ac5b3e42f", hex(d.digest(new byte[0])));
	}

	@Test
	void cloneContinuesFromTheRunningState() throws Exception {
		Sha224Digest d = new Sha224Digest();
		d.update("ab".getBytes(), 0, 2);
		Sha224Digest copy = (Sha224Digest) d.clone();
		d.update("x".getBytes(), 0, 1);
		// The copy holds "ab", and adding "c" gives the "abc" vector, so the "x" given to the
		// original did not leak into the clone.
		assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hex(copy.digest("c".getBytes())));
	}
}
