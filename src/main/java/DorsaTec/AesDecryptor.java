/*
 * Builds an AES decryptor using the same key, IV, mode and padding checks as the encryptor.
 */
package DorsaTec;

/** The decrypting counterpart of AesEncryptor. */
public class AesDecryptor extends JceCipher implements CipherInstance {
	public AesDecryptor(byte[] key, byte[] iv, int padding, int mode) throws MacException {
		super("AES", false, null);
		AesEncryptor.setUp(this, key, iv, padding, mode);
	}
}
