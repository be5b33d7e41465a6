package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherEncryptorTest {
	/** Encrypts the parts and returns the decoded key || ciphertext. */
	static byte[] encrypt(String algorithm, byte[] iv, String... parts) {
		StringBuilder out = new StringBuilder();
		StringBuilder log = new StringBuilder();
		OutputListener listener = new OutputListener() {
			public OutputLogger getLogger() {
				return new OutputLogger() {
					public int getLevel() {
						return 3;
					}

					public void log(String message) {
						log.append(message).append('\n');
					}
				};
			}

			public void write(int channel, String text) {
				assertEquals(0, channel);
				assertEquals(0, out.length() % 4);
				out.append(text);
			}
		};
		ByteStore ivStore = new ByteStore();
		ivStore.set(iv, iv.length);
		CipherEncryptor c = new CipherEncryptor();
		c.initCipher(listener, ivStore, algorithm);
		for (String p : parts)
			c.processText(p);
		c.finish();
		assertTrue(log.toString().contains("Encrypt result: " + out));
		return Base64.getDecoder().decode(out.toString());
	}

	static String decrypt(String transformation, String alg, byte[] all, int keyLength, byte[] iv) throws Exception {
		Cipher jdk = Cipher.getInstance(transformation);
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(all, 0, keyLength, alg), new IvParameterSpec(iv));
		return new String(jdk.doFinal(Arrays.copyOfRange(all, keyLength, all.length)));
	}

	@Test
	void counterModeKeepsTheLastBytes() throws Exception {
		byte[] iv = new byte[16];
		byte[] all = encrypt("AES-CTR", iv, "hel", "l");
		assertEquals(16 + 4, all.length);
		assertEquals("hell", decrypt("AES/CTR/NoPadding", "AES", all, 16, iv));
	}

	@Test
	void keyLengthFollowsTheAlgorithmName() throws Exception {
		byte[] iv16 = new byte[16];
		byte[] iv8 = new byte[8];
		assertEquals("text", decrypt("AES/CBC/PKCS5Padding", "AES", encrypt("AES", iv16, "text"), 16, iv16));
		assertEquals("text", decrypt("AES/CBC/PKCS5Padding", "AES", encrypt("AES256", iv16, "text"), 32, iv16));
		assertEquals("text", decrypt("AES/CTR/NoPadding", "AES", encrypt("AES192-CTR", iv16, "text"), 24, iv16));
		assertEquals("text", decrypt("DES/CBC/PKCS5Padding", "DES", encrypt("DES", iv8, "text"), 8, iv8));
		assertEquals("text", decrypt("DESede/CBC/PKCS5Padding", "DESede", encrypt("3DES", iv8, "text"), 24, iv8));
	}
}
