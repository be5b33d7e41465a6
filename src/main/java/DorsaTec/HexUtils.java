package DorsaTec;

public final class HexUtils {
	private HexUtils() {
	}

	/** Two upper-case hex digits, e.g. "0A". */
	public static String formatByte(byte b) {
		return String.format("%02X", b & 0xff);
	}
}
