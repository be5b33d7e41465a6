package DorsaTec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashUtil2 {
	private HashUtil2() {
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
