package DorsaTec;

/**
 * A visitor over parse-tree elements.
 */
public interface ElementVisitor {
}
