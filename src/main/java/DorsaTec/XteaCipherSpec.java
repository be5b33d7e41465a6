/*
 * Describes an XTEA setup with fixed 128-bit keys and 64-bit blocks and IVs, generates random keys
 * and IVs of those sizes, and builds encryptors or decryptors that receive the current round count
 * and tag length.
 */
package DorsaTec;

public class XteaCipherSpec extends BaseBlockCipherSpec {
	private int rounds = 0;
	private int tagLength = 0;

	public XteaCipherSpec() {
		keySizes = new SizeRange[] { new SizeRange(128, 128, 0) };
		blockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
		rounds = 64;
		blockSizeBits = 64;
		ivSizeBits = 64;
		keySizeBits = 128;
		cipherMode = 1;
		paddingScheme = 1;
	}

	@Override
	public void generateKey() throws MacException {
		setKey(CryptoUtil.randomBytes((this.keySizeBits / 8)));
	}

	@Override
	public void generateIv() throws MacException {
		setIv(CryptoUtil.randomBytes((this.ivSizeBits / 8)));
	}

	/**
	 * Only affects ciphers created after the call, since the value is passed into each new
	 * encryptor or decryptor at creation.
	 */
	public void setRounds(int rounds) {
		this.rounds = rounds;
	}

	public void setTagLength(int tagLength) {
		this.tagLength = tagLength;
	}

	@Override
	public CipherInstance createEncryptor(byte[] key, byte[] iv) throws MacException {
		return new XteaEncryptor(key, iv, this.cipherMode, this.paddingScheme, this.rounds, this.tagLength);
	}

	@Override
	public CipherInstance createDecryptor(byte[] key, byte[] iv) throws MacException {
		return new XteaDecryptor(key, iv, this.cipherMode, this.paddingScheme, this.rounds, this.tagLength);
	}
}
