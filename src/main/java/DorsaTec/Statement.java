package DorsaTec;

/**
 * The statement a client runs, outermost in a chain of provider statements; startTime is when it
 * started, in milliseconds.
 */
public class Statement implements OuterLink {
	public long startTime = System.currentTimeMillis();

	@Override
	public OuterLink getOuter() {
		return null;
	}
}
