package DorsaTec;

public final class CertUtil {
	private CertUtil() {
	}

	/** True if two algorithm names are the same, ignoring case and hyphens ("sha-1" matches "SHA1"). */
	public static boolean matches(String name, String other) {
		return name != null && other != null && name.replace("-", "").equalsIgnoreCase(other.replace("-", ""));
	}
}
