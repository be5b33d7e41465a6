package DorsaTec;

/**
 * A connection that provider statements run on.
 */
public interface Connection {
}
