package DorsaTec;

/**
 * A function or formatter that describes itself with an rsb:info markup.
 */
public interface Documented {
	String getDescription();
}
