package DorsaTec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A hash algorithm; digestLength is in bytes. HashUtil.finish completes a hash. */
public abstract class HashBase {
	protected int digestLength;
	protected byte[] digest;

	protected abstract void engineUpdate(byte[] b, int offset, int len) throws HashException;

	protected abstract byte[] engineDigest() throws HashException;

	/** Starts a new hash. */
	public abstract void init() throws HashException;

	public void update(byte[] b, int offset, int len) throws HashException {
		engineUpdate(b, offset, len);
	}

	/** Hashes len bytes of in and copies them to out unless out is the same place. */
	public void process(byte[] in, int offset, int len, byte[] out, int outOffset) throws HashException {
		engineUpdate(in, offset, len);
		if (out != null && (out != in || outOffset != offset))
			System.arraycopy(in, offset, out, outOffset, len);
	}

	/** A hash by name, such as "MD5" or "SHA1", from the Java providers. */
	public static HashBase create(String name) throws HashException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(name.toUpperCase().startsWith("SHA") && !name.contains("-") ? "SHA-" + name.substring(3) : name);
		} catch (NoSuchAlgorithmException e) {
			throw new HashException("Hash algorithm " + name + " is not supported.");
		}
		HashBase hash = new HashBase() {
			@Override
			protected void engineUpdate(byte[] b, int offset, int len) {
				md.update(b, offset, len);
			}

			@Override
			protected byte[] engineDigest() {
				return digest = md.digest();
			}

			@Override
			public void init() {
				md.reset();
			}
		};
		hash.digestLength = md.getDigestLength();
		return hash;
	}
}
