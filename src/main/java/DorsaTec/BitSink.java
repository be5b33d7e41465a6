package DorsaTec;

public interface BitSink {
	/** Writes the low count bits of bits, least significant bit first. */
	void write(int bits, int count);
}
