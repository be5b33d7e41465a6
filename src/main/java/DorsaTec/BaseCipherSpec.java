/*
 * Narrows the block cipher spec so that callers see only CipherException. setKey and setIv reuse
 * the parent's key and IV length checks and rethrow any MacException as a CipherException with the
 * same message. Subclasses must generate keys and IVs and return CipherTransforms as encryptors
 * and decryptors.
 */
package DorsaTec;

/** A cipher spec whose errors are CipherExceptions and whose transforms are CipherTransforms. */
public abstract class BaseCipherSpec extends BaseBlockCipherSpec {
	@Override
	public void setKey(byte[] key) throws CipherException {
		try {
			super.setKey(key);
		} catch (MacException e) {
			throw new CipherException(e.getMessage());
		}
	}

	@Override
	public void setIv(byte[] iv) throws CipherException {
		try {
			super.setIv(iv);
		} catch (MacException e) {
			throw new CipherException(e.getMessage());
		}
	}

	@Override
	public abstract void generateKey() throws CipherException;

	@Override
	public abstract void generateIv() throws CipherException;

	@Override
	public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws CipherException;

	@Override
	public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws CipherException;
}
