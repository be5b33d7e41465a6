/*
 * Encrypts with the program's own Triple-DES CBC and RC2 routines, then decrypts with the JDK's
 * Cipher. This shows that the output matches the standard modes with PKCS5 padding.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class TripleDesCipherTest {
	@Test
	void tripleDesAndRc2DecryptWithTheJdk() throws Exception {
		byte[] key = new byte[24];
		byte[] iv = new byte[8];
		key[0] = 7;
		byte[] msg = new byte[16];
		byte[] ct = TripleDesCipher.encrypt3DesCbc(msg, key, iv);
		// 16 bytes of input is a whole number of 8-byte blocks, so PKCS5 adds a full block of
		// padding, giving 24.
		assertEquals(24, ct.length);
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		assertArrayEquals(msg, des.doFinal(ct));

		byte[] rc2Key = new byte[16];
		// The 40 passed here is the RC2 effective key bits, and the RC2ParameterSpec used for
		// decryption must give the same value.
		byte[] rc2 = Rc2Cipher.encrypt("hello world".getBytes(), rc2Key, iv, 40);
		Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rc2Key, "RC2"), new RC2ParameterSpec(40, iv));
		assertEquals("hello world", new String(c.doFinal(rc2)));
	}
}
