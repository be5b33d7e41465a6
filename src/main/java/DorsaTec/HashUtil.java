package DorsaTec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashUtil {
	private HashUtil() {
	}

	/** Completes the hash, returns it and starts the hash object over. */
	public static byte[] finish(HashBase hash) throws HashException {
		byte[] result = hash.engineDigest();
		hash.init();
		return result;
	}

	/** The digest of data in upper-case hex; algorithm is a JDK name or alias such as "MD5", "SHA1", "SHA256". */
	public static String hashHex(String algorithm, byte[] data) {
		try {
			return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Unknown digest algorithm " + algorithm + ".", e);
		}
	}
}
