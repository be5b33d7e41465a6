package DorsaTec;

public class SizeRange extends KeySizeSpec {
	public SizeRange(int minBits, int maxBits, int stepBits) {
		super(minBits, maxBits, stepBits);
	}
}
