/*
 * Describes AES to the block-cipher base. The constructor sets the legal size ranges and the
 * default sizes. generateKey and generateIv fill random bytes of those default sizes through
 * setKey and setIv. The create methods pass the current padding and mode settings to new AES
 * encryptor or decryptor objects.
 */
package DorsaTec;

public class AesCipherSpec extends BaseBlockCipherSpec
{

    public AesCipherSpec()
    {
        blockSizes = new SizeRange[]
            {new SizeRange(128, 256, 8)};
        keySizes = new SizeRange[]
            {new SizeRange(128, 256, 64)};
        blockSizeBits = 128;
        ivSizeBits = 128;
        // Keys of 128, 192 or 256 bits are legal; generateKey makes 256.
        keySizeBits = 256;
        paddingScheme = 1;
        cipherMode = 1;
    }

    @Override
    public CipherInstance createEncryptor(byte[] key, byte[] initVec)
        throws MacException
    {
        return new AesEncryptor(key, initVec, paddingScheme, cipherMode);
    }

    @Override
    public CipherInstance createDecryptor(byte[] key, byte[] initVec)
        throws MacException
    {
        return new AesDecryptor(key,
            initVec, paddingScheme, cipherMode);
    }

    @Override
    public void generateKey()
        throws MacException
    {
        // 256 / 8 gives a 32-byte key.
        setKey(CryptoUtil.randomBytes(keySizeBits /
            8));
    }

    @Override
    public void generateIv()
        throws MacException
    {
        // 128 / 8 gives a 16-byte IV, one block long.
        setIv(CryptoUtil.randomBytes(ivSizeBits /
                                       8));
    }

    @Override
    public void setKey(byte[] key)
        throws MacException
    {
        super.setKey(key);
    }

}
