package DorsaTec;

/**
 * A value for a URL: the placeholder or query name, its other name, and the value.
 */
public class UrlParam {
	public String name;
	public String alias;
	public String value;
}
