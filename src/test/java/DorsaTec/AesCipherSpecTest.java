/*
 * Checks that an AesCipherSpec encryptor's output decrypts both with the JDK's
 * AES/CBC/PKCS5Padding cipher and with the spec's own decryptor, and that a key of the wrong
 * length is refused.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class AesCipherSpecTest {
	@Test
	void keyEncryptsAsAesCbc() throws Exception {
		AesCipherSpec spec = new AesCipherSpec();
		assertDoesNotThrow(spec::generateKey);
		// 32 bytes make a 256-bit key; the 16-byte IV matches the AES block size.
		byte[] key = "a key of thirty-two bytes, 256 b".getBytes();
		byte[] iv = "sixteen byte iv.".getBytes();
		byte[] msg = "round trip over AES".getBytes();
		byte[] ct = XteaCipherSpecTest.run(spec.createEncryptor(key, iv), msg, 7);
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(msg, jdk.doFinal(ct));
		assertArrayEquals(msg, XteaCipherSpecTest.run(spec.createDecryptor(key, iv), ct, 17));
		// 20 bytes is not a valid AES key length.
		assertThrows(MacException.class, () -> spec.setKey(new byte[20]));
	}
}
