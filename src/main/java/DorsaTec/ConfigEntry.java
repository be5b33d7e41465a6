package DorsaTec;

/**
 * One name=value piece of a settings string; key is null for a piece without a name and value is
 * null when no '=' follows the name.
 */
public class ConfigEntry {
	public String key;
	public String value;
}
