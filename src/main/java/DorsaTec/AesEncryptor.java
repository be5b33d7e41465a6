/*
 * Builds an AES encryptor. It refuses anything but mode 1 with padding 1, a 16, 24 or 32-byte key
 * and a 16-byte IV; the decryptor shares the setUp checks.
 */
package DorsaTec;

/** AES (128-bit block, 128 to 256-bit key) in mode 1 (CBC) with padding scheme 1 (PKCS#7). */
public class AesEncryptor extends JceCipher implements CipherInstance {
	public AesEncryptor(byte[] key, byte[] iv, int padding, int mode) throws MacException {
		super("AES", true, null);
		setUp(this, key, iv, padding, mode);
	}

	static void setUp(JceCipher cipher, byte[] key, byte[] iv, int padding, int mode) throws MacException {
		if (mode != 1 || padding != 1)
			throw new MacException("Only CBC mode with padding scheme 1 is supported.");
		// A 20-byte key or an 8-byte IV fails here, before setKey sees it.
		if (key == null || iv == null || iv.length != 16 || (key.length != 16 && key.length != 24 && key.length != 32))
			throw new MacException("AES needs a 128, 192 or 256-bit key and a 128-bit IV.");
		cipher.setKey(key);
		cipher.setIV(iv);
	}
}
