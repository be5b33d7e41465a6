/*
 * Reverses XxteaEncryptor: rounds run backward from the encryptor's final sum, and the words are
 * updated from last to first.
 */
package DorsaTec;

/** Corrected Block TEA (XXTEA) decryption; the counterpart of XxteaEncryptor. */
public class XxteaDecryptor extends BlockModeCipher implements CipherTransform {
	private final int[] k = new int[4];

	public XxteaDecryptor(byte[] key, byte[] iv, int padding, int mode) throws CipherException {
		super(XxteaEncryptor.checkSetup(key, iv), padding, mode, false);
		XteaEngine.loadKey(key, k);
	}

	@Override
	protected void transformBlock(byte[] block) {
		int[] v = XxteaEncryptor.toWords(block);
		int n = v.length;
		// Uses the same round count as encryption: 2 words give 6 + 26 = 32 rounds, and 4 words
		// give 19.
		int rounds = 6 + 52 / n;
		// The product wraps like the encryptor's repeated additions, so the first round undone
		// sees the last sum.
		int sum = rounds * XxteaEncryptor.DELTA;
		int y = v[0];
		for (; rounds > 0; rounds--) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				int z = v[(p + n - 1) % n];
				y = v[p] -= XxteaEncryptor.mix(y, z, sum, p, e, k);
			}
			sum -= XxteaEncryptor.DELTA;
		}
		XxteaEncryptor.fromWords(v, block);
	}
}
