package DorsaTec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public final class CertUtil {
	private CertUtil() {
	}

	/** True if two algorithm names are the same, ignoring case and hyphens ("sha-1" matches "SHA1"). */
	public static boolean matches(String name, String other) {
		return name != null && other != null && name.replace("-", "").equalsIgnoreCase(other.replace("-", ""));
	}

	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Decodes Base64 text that may be broken into lines. */
	public static byte[] decodeBase64(byte[] text) {
		return Base64.getMimeDecoder().decode(text);
	}

	public static byte[] extract(byte[] bytes, int off, int len) {
		return Arrays.copyOfRange(bytes, off, off + len);
	}

	/** True if both names are given and equal, ignoring case. */
	public static boolean namesMatch(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	/** True if both arrays are given and hold the same bytes. */
	public static boolean bytesEqual(byte[] a, byte[] b) {
		return a != null && b != null && Arrays.equals(a, b);
	}
}
