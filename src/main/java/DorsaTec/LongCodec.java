package DorsaTec;

/**
 * Holds an encoded number as it is.
 */
public final class LongCodec {
	private LongCodec() {
	}

	public static long decode(long value) {
		return value;
	}
}
