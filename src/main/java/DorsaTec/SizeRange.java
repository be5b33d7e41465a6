package DorsaTec;

/** A range of legal sizes in bits: minBits to maxBits in steps of stepBits; step 0 allows minBits only. */
public class SizeRange {
	private final int minBits;
	private final int maxBits;
	private final int stepBits;

	public SizeRange(int minBits, int maxBits, int stepBits) {
		this.minBits = minBits;
		this.maxBits = maxBits;
		this.stepBits = stepBits;
	}

	boolean allows(int bits) {
		if (bits < minBits || bits > maxBits)
			return false;
		return stepBits == 0 ? bits == minBits : (bits - minBits) % stepBits == 0;
	}
}
