package DorsaTec;

/**
 * A link in a chain of statements, to the one outside it (null at the outermost).
 */
public interface OuterLink {
	OuterLink getOuter();
}
