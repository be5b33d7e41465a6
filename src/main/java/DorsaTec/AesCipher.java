package DorsaTec;

/** AES with a 128, 192 or 256-bit key, in CBC or counter mode. */
public class AesCipher extends JceCipher {
	private int keySize = 128;

	public AesCipher(Object owner, Object lock) {
		super("AES", true, lock);
	}

	/** The key length in bits that setKey must supply: 128, 192 or 256. */
	public void setKeySize(int bits) {
		if (bits != 128 && bits != 192 && bits != 256)
			throw new IllegalArgumentException("AES key size " + bits + " is not supported.");
		keySize = bits;
	}

	public void setCounterMode(boolean counter) {
		setMode(counter ? 6 : 1);
	}

	/** The counter is the whole 128-bit block taken from the IV. */
	public void setCounterBits(int bits) {
		if (bits != 128)
			throw new IllegalArgumentException("Only a 128-bit counter is supported.");
	}

	@Override
	protected void checkKey(byte[] key) {
		if (key == null || key.length * 8 != keySize)
			throw new IllegalStateException("The AES key must be " + keySize + " bits long.");
	}
}
