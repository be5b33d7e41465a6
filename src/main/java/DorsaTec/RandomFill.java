package DorsaTec;

public final class RandomFill {
	private RandomFill() {
	}

	/** Appends n secure random bytes to the buffer, one character for each byte. */
	public static void fill(TextBuffer buffer, int n) {
		buffer.append(CodecUtil.toText(CryptoUtil.randomBytes(n)));
	}
}
