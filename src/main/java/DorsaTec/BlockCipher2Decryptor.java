package DorsaTec;

/** The decrypting counterpart of BlockCipher2Encryptor. */
public class BlockCipher2Decryptor extends JceCipher implements CipherInstance {
	public BlockCipher2Decryptor(byte[] key, byte[] iv, int padding, int mode) throws MacException {
		super("AES", false, null);
		BlockCipher2Encryptor.setUp(this, key, iv, padding, mode);
	}
}
