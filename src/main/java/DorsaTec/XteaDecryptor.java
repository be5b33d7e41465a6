/*
 * Decrypts data with XTEA, applying the inverse cipher to each 8-byte block the base class hands
 * it. The constructor validates the setup with checkSetup, which XteaEncryptor shares, and loads
 * the 16-byte key into four words.
 */
package DorsaTec;

/** XTEA decryption; the counterpart of XteaEncryptor. */
public class XteaDecryptor extends BlockModeCipher {
	private final int[] k = new int[4];
	private final int cycles;

	public XteaDecryptor(byte[] key, byte[] iv, int mode, int padding, int rounds, int tagLength) throws MacException {
		super(iv, padding, mode, false);
		cycles = checkSetup(key, blockLength, rounds, tagLength);
		XteaEngine.loadKey(key, k);
	}

	/** Checks key, block, rounds and tag length and returns the number of XTEA cycles. */
	static int checkSetup(byte[] key, int blockLength, int rounds, int tagLength) throws MacException {
		if (key == null || key.length != 16)
			throw new MacException("XTEA needs a 128-bit key.");
		if (blockLength != 8)
			throw new MacException("XTEA needs a 64-bit IV.");
		if (rounds <= 0 || rounds % 2 != 0)
			throw new MacException("The number of rounds must be even and positive.");
		if (tagLength != 0)
			throw new MacException("CBC mode carries no tag.");
		// Each cycle covers two rounds: 64 rounds give 32 cycles, and 63 rounds are refused above.
		return rounds / 2;
	}

	@Override
	protected void transformBlock(byte[] block) {
		XteaEngine.decipher(block, k, cycles, 1);
	}
}
