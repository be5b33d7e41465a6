/*
 * Encrypts each block with XXTEA, reading the block as big-endian 32-bit words. The block length
 * is the IV length, so a 12-byte IV gives 3-word blocks. DELTA, checkSetup, mix, toWords and
 * fromWords are shared with XxteaDecryptor.
 */
package DorsaTec;

/**
 * Corrected Block TEA (XXTEA) encryption over blocks of two or more 32-bit big-endian words with a
 * 128-bit key; the block is as long as the IV.
 */
public class XxteaEncryptor extends BlockModeCipher implements CipherTransform {
	/**
	 * Added to sum once per round; int overflow wraps in the same way in both directions.
	 */
	static final int DELTA = 0x9E3779B9;
	private final int[] k = new int[4];

	public XxteaEncryptor(byte[] key, byte[] iv, int padding, int mode) throws CipherException {
		// checkSetup runs before the base constructor receives the IV, so a bad IV is refused
		// first.
		super(checkSetup(key, iv), padding, mode, true);
		XteaEngine.loadKey(key, k);
	}

	static byte[] checkSetup(byte[] key, byte[] iv) throws CipherException {
		if (key == null || key.length != 16)
			throw new CipherException("The key must be 128 bits long.");
		// The minimum is 8 bytes, which is two words; a 10-byte IV is refused because it is not a
		// whole number of words.
		if (iv == null || iv.length < 8 || iv.length % 4 != 0)
			throw new CipherException("The IV must be a whole number of 32-bit words, at least two.");
		return iv;
	}

	static int mix(int y, int z, int sum, int p, int e, int[] k) {
		// (p & 3) ^ e picks one of the four key words, with e taken from bits 2 and 3 of sum.
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	static int[] toWords(byte[] block) {
		int[] v = new int[block.length / 4];
		// The & 0xFF masks stop sign extension, so that byte 0x80 does not set the higher bits.
		for (int i = 0; i < v.length; i++)
			v[i] = ((block[4 * i] & 0xFF) << 24) | ((block[4 * i + 1] & 0xFF) << 16) | ((block[4 * i + 2] & 0xFF) << 8) | (block[4 * i + 3] & 0xFF);
		return v;
	}

	static void fromWords(int[] v, byte[] block) {
		for (int i = 0; i < v.length; i++) {
			block[4 * i] = (byte) (v[i] >>> 24);
			block[4 * i + 1] = (byte) (v[i] >>> 16);
			block[4 * i + 2] = (byte) (v[i] >>> 8);
			block[4 * i + 3] = (byte) v[i];
		}
	}

	@Override
	protected void transformBlock(byte[] block) {
		int[] v = toWords(block);
		int n = v.length;
		// z starts as the last word, because word 0's left neighbour wraps around.
		int z = v[n - 1];
		int sum = 0;
		for (int rounds = 6 + 52 / n; rounds > 0; rounds--) {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			for (int p = 0; p < n; p++) {
				int y = v[(p + 1) % n];
				// Each updated word becomes z for the next one, so a change spreads across the
				// whole block.
				z = v[p] += mix(y, z, sum, p, e, k);
			}
		}
		fromWords(v, block);
	}
}
