/*
 * Checks CipherEncryptor by encrypting text with initCipher, processText and finish, then
 * decrypting its Base64 output with the JDK Cipher. The output holds the generated key followed by
 * the ciphertext, so roundTrip cuts it at keyLength bytes and decrypts the rest with the same IV
 * bytes it gave to initCipher. Each algorithm name is paired with the key length and JDK
 * transformation it must produce.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherEncryptorTest {
	/** Encrypts the parts, decodes the output (key || ciphertext) and decrypts it with the JDK. */
	static String roundTrip(String algorithm, String transformation, int keyLength, int ivLength, String... parts) throws Exception {
		StringBuilder out = new StringBuilder();
		StringBuilder log = new StringBuilder();
		// The logger reports level 3 and keeps every message, so the result line logged by finish
		// can be compared with what the listener received.
		OutputLogger logger = new OutputLogger() {
			public int getLevel() {
				return 3;
			}

			public void log(String message) {
				log.append(message);
			}
		};
		OutputListener listener = new OutputListener() {
			public OutputLogger getLogger() {
				return logger;
			}

			public void write(int channel, String text) {
				out.append(text);
			}
		};
		ByteStore iv = new ByteStore();
		iv.set(new byte[ivLength], ivLength);
		CipherEncryptor c = new CipherEncryptor();
		c.initCipher(listener, iv, algorithm);
		for (String p : parts)
			c.processText(p);
		c.finish();
		// The last log message must end with the Base64 text written to the listener, with nothing
		// after it.
		assertTrue(log.toString().endsWith("Encrypt result: " + out));
		byte[] all = Base64.getDecoder().decode(out.toString());
		Cipher jdk = Cipher.getInstance(transformation);
		// The JDK key algorithm is the text before the first slash, for example DESede from
		// DESede/CBC/PKCS5Padding.
		String alg = transformation.substring(0, transformation.indexOf('/'));
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(all, 0, keyLength, alg), new IvParameterSpec(iv.getBytes()));
		return new String(jdk.doFinal(Arrays.copyOfRange(all, keyLength, all.length)));
	}

	@Test
	void counterModeKeepsTheLastBytes() throws Exception {
		// 16 key bytes and 4 text bytes: the last 2 are held back until finish.
		assertEquals("hell", roundTrip("AES-CTR", "AES/CTR/NoPadding", 16, 16, "hel", "l"));
	}

	@Test
	void keyLengthFollowsTheAlgorithmName() throws Exception {
		assertEquals("text", roundTrip("AES", "AES/CBC/PKCS5Padding", 16, 16, "text"));
		assertEquals("text", roundTrip("AES256", "AES/CBC/PKCS5Padding", 32, 16, "text"));
		assertEquals("text", roundTrip("AES192-CTR", "AES/CTR/NoPadding", 24, 16, "text"));
		assertEquals("text", roundTrip("DES", "DES/CBC/PKCS5Padding", 8, 8, "text"));
		assertEquals("text", roundTrip("3DES", "DESede/CBC/PKCS5Padding", 24, 8, "text"));
	}
}
