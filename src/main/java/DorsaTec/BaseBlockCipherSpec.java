package DorsaTec;

/**
 * Describes a block cipher: legal key and block sizes, defaults, and the key and IV in use.
 */
public abstract class BaseBlockCipherSpec {
	protected SizeRange[] keySizes;
	protected SizeRange[] blockSizes;
	protected int blockSizeBits;
	protected int ivSizeBits;
	protected int keySizeBits;
	protected int paddingScheme;
	protected int cipherMode;

	private byte[] key;
	private byte[] iv;

	/** Stores a copy of the key after checking its length against the legal key sizes. */
	public void setKey(byte[] key) throws MacException {
		if (key == null)
			throw new MacException("The key must not be null.");
		boolean legal = false;
		for (SizeRange size : keySizes)
			legal |= size.allows(key.length * 8);
		if (!legal)
			throw new MacException("Key size " + key.length * 8 + " bits is not supported.");
		this.key = key.clone();
	}

	/** Stores a copy of the IV, which must be exactly the IV size. */
	public void setIv(byte[] iv) throws MacException {
		if (iv == null || iv.length * 8 != ivSizeBits)
			throw new MacException("The IV must be " + ivSizeBits + " bits long.");
		this.iv = iv.clone();
	}

	public abstract void generateKey() throws MacException;

	public abstract void generateIv() throws MacException;

	public abstract CipherInstance createEncryptor(byte[] key, byte[] iv) throws MacException;

	public abstract CipherInstance createDecryptor(byte[] key, byte[] iv) throws MacException;
}
