/*
 * Checks HmacBase, made concrete by an empty anonymous subclass, against published HMAC vectors
 * and the JDK Mac for several hash names. mac feeds all the data in one update and returns the
 * doFinal result in hex; an unsupported name such as SHA3 throws MacException.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class HmacBaseTest {
	static String mac(String algo, byte[] key, byte[] data) throws MacException {
		HmacBase h = new HmacBase(algo, key) {
		};
		h.update(data, 0, data.length);
		return HexFormat.of().formatHex(h.doFinal());
	}

	@Test
	void publishedVectors() throws Exception {
		// RFC 2202, RFC 4231 and RFC 2286 test case 2.
		byte[] key = "Jefe".getBytes();
		byte[] data = "what do ya want for nothing?".getBytes();
		assertEquals("750c783e6ab0b503eaa86e310a5db738", mac("MD5", key, data));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", mac("SHA1", key, data));
		assertEquals("a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44", mac("SHA224", key, data));
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", mac("SHA256", key, data));
		assertEquals("dda6c0213a485a9e24f4742064a7f033b43c4069", mac("RIPEMD160", key, data));
		// RFC 4231 test case 6: a key longer than one block is hashed first.
		byte[] longKey = new byte[131];
		Arrays.fill(longKey, (byte) 0xaa);
		assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
				mac("SHA256", longKey, "Test Using Larger Than Block-Size Key - Hash Key First".getBytes()));
		assertThrows(MacException.class, () -> mac("SHA3", key, data));
	}

	@Test
	void emptyMessageAndReuse() throws Exception {
		byte[] key = "key".getBytes();
		Mac jdk = Mac.getInstance("HmacSHA512");
		jdk.init(new SecretKeySpec(key, "HmacSHA512"));
		HmacBase h = new HmacBase("SHA512", key) {
		};
		// With no update, doFinal gives the MAC of the empty message.
		assertArrayEquals(jdk.doFinal(), h.doFinal());
		byte[] data = new byte[300];
		h.update(data, 0, 100);
		h.update(data, 100, 200);
		// Updates of 100 and 200 bytes must equal the JDK MAC over all 300, so the earlier doFinal
		// left the object ready for a new message.
		assertArrayEquals(jdk.doFinal(data), h.doFinal());
	}
}
