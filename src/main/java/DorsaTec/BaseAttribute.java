package DorsaTec;

/**
 * A directory attribute.
 */
public abstract class BaseAttribute implements Cloneable {
	/** The value an attribute made with a name alone starts with. */
	public static final String DEFAULT_VALUE = "";
}
