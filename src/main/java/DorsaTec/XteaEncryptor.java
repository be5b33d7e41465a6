package DorsaTec;

/** XTEA encryption; rounds counts Feistel rounds, two to each XTEA cycle (64 is standard XTEA). */
public class XteaEncryptor extends BlockModeCipher {
	private final int[] k = new int[4];
	private final int cycles;

	public XteaEncryptor(byte[] key, byte[] iv, int mode, int padding, int rounds, int tagLength) throws MacException {
		super(iv, padding, mode, true);
		cycles = XteaDecryptor.checkSetup(key, blockLength, rounds, tagLength);
		XteaEngine.loadKey(key, k);
	}

	@Override
	protected void transformBlock(byte[] block) {
		XteaEngine.encipher(block, k, cycles, 1);
	}
}
