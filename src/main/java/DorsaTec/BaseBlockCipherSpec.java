package DorsaTec;

/**
 * Describes a block cipher: legal key and block sizes, defaults, and the key and IV in use.
 * Subclasses fill one of the two sets of field names (keySizes ... cipherMode, or
 * supportedKeySizes ... padding); both mean the same.
 */
public abstract class BaseBlockCipherSpec {
	protected KeySizeSpec[] keySizes;
	protected KeySizeSpec[] blockSizes;
	protected int blockSizeBits;
	protected int ivSizeBits;
	protected int keySizeBits;
	protected int paddingScheme;
	protected int cipherMode;

	protected KeySizeSpec[] supportedKeySizes;
	protected KeySizeSpec[] supportedBlockSizes;
	protected int blockSize;
	protected int ivSize;
	protected int keySize;
	protected int mode;
	protected int padding;

	private byte[] key;
	private byte[] iv;

	/** Stores a copy of the key after checking its length against the legal key sizes. */
	public void setKey(byte[] key) throws MacException {
		KeySizeSpec[] sizes = keySizes != null ? keySizes : supportedKeySizes;
		if (key == null)
			throw new MacException("The key must not be null.");
		boolean legal = false;
		for (KeySizeSpec size : sizes)
			legal |= size.allows(key.length * 8);
		if (!legal)
			throw new MacException("Key size " + key.length * 8 + " bits is not supported.");
		this.key = key.clone();
	}

	/** Stores a copy of the IV, which must be exactly the IV size. */
	public void setIv(byte[] iv) throws MacException {
		int bits = ivSizeBits != 0 ? ivSizeBits : ivSize;
		if (iv == null || iv.length * 8 != bits)
			throw new MacException("The IV must be " + bits + " bits long.");
		this.iv = iv.clone();
	}

	public abstract void generateKey() throws MacException;

	public abstract void generateIv() throws MacException;

	public abstract CipherInstance createEncryptor(byte[] key, byte[] iv) throws MacException;

	public abstract CipherInstance createDecryptor(byte[] key, byte[] iv) throws MacException;
}
