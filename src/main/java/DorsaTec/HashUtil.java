package DorsaTec;

public final class HashUtil {
	private HashUtil() {
	}

	/** Completes the hash, returns it and starts the hash object over. */
	public static byte[] finish(HashBase hash) throws HashException {
		byte[] result = hash.engineDigest();
		hash.init();
		return result;
	}
}
