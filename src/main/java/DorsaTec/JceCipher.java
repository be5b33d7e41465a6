package DorsaTec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A streaming cipher on the Java cryptography provider. Mode 1 is CBC with PKCS#5 padding, mode 6
 * counter mode without padding. The cipher is set up on the first process call after setKey and setIV.
 */
abstract class JceCipher {
	private final String algorithm;
	private final int opmode;
	private final Object lock;
	protected int mode = 1;
	private byte[] key;
	private byte[] iv;
	private Cipher cipher;

	protected JceCipher(String algorithm, boolean encrypting, Object lock) {
		this.algorithm = algorithm;
		this.opmode = encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		this.lock = lock == null ? new Object() : lock;
	}

	public void setKey(byte[] key) {
		this.key = key.clone();
	}

	public void setIV(byte[] iv) {
		this.iv = iv.clone();
	}

	public void setMode(int mode) {
		if (mode != 1 && mode != 6)
			throw new IllegalArgumentException("Cipher mode " + mode + " is not supported.");
		this.mode = mode;
	}

	/** Checks the key before the cipher is set up. */
	protected void checkKey(byte[] key) {
	}

	/** Returns the output that is ready (never null); the final call flushes and pads. data may be null. */
	public byte[] process(byte[] data, boolean isFinal) {
		synchronized (lock) {
			try {
				if (cipher == null) {
					checkKey(key);
					cipher = Cipher.getInstance(algorithm + (mode == 6 ? "/CTR/NoPadding" : "/CBC/PKCS5Padding"));
					cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
				}
				byte[] in = data == null ? new byte[0] : data;
				byte[] out = isFinal ? cipher.doFinal(in) : cipher.update(in);
				if (isFinal)
					cipher = null;
				return out == null ? new byte[0] : out;
			} catch (GeneralSecurityException e) {
				cipher = null;
				throw new IllegalStateException(algorithm + ": " + e.getMessage(), e);
			}
		}
	}
}
