/*
 * Describes XXTEA to the cipher base, with a single 128-bit key range and 64-bit default block and
 * IV sizes. generateKey and generateIv fill random bytes through setKey and setIv. The create
 * methods pass the current padding and mode settings to new XXTEA transforms.
 */
package DorsaTec;

public class XxteaCipherSpec extends BaseCipherSpec
{
    public XxteaCipherSpec()
    {
        keySizes = new SizeRange[]
            {
                new SizeRange(128, 128, 0)
            };
        blockSizes = new SizeRange[]
            {
                 new SizeRange(64, Integer.MAX_VALUE - 32, 32)
            };

        blockSizeBits = 64;
        // The IV size is copied once from the block size, so both start at 64 bits.
        ivSizeBits = blockSizeBits;
        keySizeBits = 128;
        paddingScheme = 1;
        cipherMode = 1;
    }

    @Override
    public void generateKey()
        throws CipherException
    {
        // 128 / 8 gives a 16-byte key.
        setKey(CryptoUtil.randomBytes(keySizeBits / 8));
    }

    @Override
    public void generateIv()
        throws CipherException
    {
        // 64 / 8 gives an 8-byte IV.
        setIv(CryptoUtil.randomBytes(ivSizeBits / 8));
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] initVec)
        throws CipherException
    {
        return new XxteaEncryptor(key, initVec, paddingScheme, cipherMode);
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] initVec)
        throws CipherException
    {
        return new XxteaDecryptor(key, initVec, paddingScheme, cipherMode);
    }
}
