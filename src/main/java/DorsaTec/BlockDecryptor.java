package DorsaTec;

/** Corrected Block TEA (XXTEA) decryption; the counterpart of BlockEncryptor. */
public class BlockDecryptor extends BlockModeCipher implements CipherTransform {
	private final int[] k = new int[4];

	public BlockDecryptor(byte[] key, byte[] iv, int padding, int mode) throws CipherException {
		super(BlockEncryptor.checkSetup(key, iv), padding, mode, false);
		XteaEngine.loadKey(key, k);
	}

	@Override
	protected void transformBlock(byte[] block) {
		int[] v = BlockEncryptor.toWords(block);
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = rounds * BlockEncryptor.DELTA;
		int y = v[0];
		for (; rounds > 0; rounds--) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				int z = v[(p + n - 1) % n];
				y = v[p] -= BlockEncryptor.mix(y, z, sum, p, e, k);
			}
			sum -= BlockEncryptor.DELTA;
		}
		BlockEncryptor.fromWords(v, block);
	}
}
