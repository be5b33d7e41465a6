/*
 * Produces secure random bytes and message digests chosen by name. create matches the name against
 * a fixed list: SHA224 and SHA256 get their own digest classes. Every other supported name wraps a
 * JCA MessageDigest in an anonymous DigestEngine, whose update, digest and reset calls pass
 * straight through to it. digestSize and finish then read from whatever engine create returned.
 */
package DorsaTec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.jcajce.provider.digest.RIPEMD160;

public final class CryptoUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoUtil() {
	}

	/** n secure random bytes. */
	public static byte[] randomBytes(int n) {
		byte[] bytes = new byte[n];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** A digest by name: SHA1, SHA224, SHA256, SHA384, SHA512, MD5 or RIPEMD160. */
	public static DigestEngine create(String name) throws MacException {
		if (CertUtil.matches(name, "SHA224"))
			return new Sha224Digest();
		if (CertUtil.matches(name, "SHA256"))
			return new Sha256Digest();
		MessageDigest md;
		try {
			// SHA1, SHA384 and SHA512 are looked up by building the JCA name: dashes are removed,
			// the first three characters are dropped and the rest is put after "SHA-". For
			// example, "SHA384" becomes "384" and then "SHA-384".
			if (CertUtil.matches(name, "RIPEMD160"))
				md = new RIPEMD160.Digest();
			else if (CertUtil.matches(name, "MD5"))
				md = MessageDigest.getInstance("MD5");
			else if (CertUtil.matches(name, "SHA1") || CertUtil.matches(name, "SHA384") || CertUtil.matches(name, "SHA512"))
				md = MessageDigest.getInstance("SHA-" + name.replace("-", "").substring(3));
			else
				throw new MacException("Digest algorithm " + name + " is not supported.");
		} catch (NoSuchAlgorithmException e) {
			throw new MacException("Digest algorithm " + name + " is not available.");
		}
		DigestEngine engine = new DigestEngine() {
			@Override
			protected void engineUpdate(byte[] in, int offset, int len) {
				md.update(in, offset, len);
			}

			@Override
			protected byte[] engineDigest() {
				return md.digest();
			}

			@Override
			public void reset() {
				md.reset();
			}
		};
		// The size is stored in bits, so SHA-1's 20-byte output gives 160.
		engine.digestSize = md.getDigestLength() * 8;
		return engine;
	}

	/** The digest size in bits. */
	public static int digestSize(DigestEngine digest) {
		return digest.digestSize;
	}

	/** Completes the digest and returns it; the digest starts over. */
	public static byte[] finish(DigestEngine digest) throws MacException {
		return digest.engineDigest();
	}
}
