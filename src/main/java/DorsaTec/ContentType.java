package DorsaTec;

/**
 * A CMS content type, as its dotted object identifier.
 */
public class ContentType {
	String oid;
	private boolean optional = true;

	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
