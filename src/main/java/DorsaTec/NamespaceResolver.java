/*
 * Maps the prefixes common in feeds to their namespace URIs and falls back to the caller's default
 * for any prefix it does not know.
 */
package DorsaTec;

import java.util.HashMap;
import java.util.Map;

/**
 * The namespace URIs of the prefixes feeds commonly use.
 */
public class NamespaceResolver {
	/**
	 * The map is filled once when the class loads and only read afterwards, so all instances share
	 * one table.
	 */
	private static final Map<String, String> known = new HashMap<String, String>();

	static {
		known.put("atom", "http://www.w3.org/2005/Atom");
		known.put("dc", "http://purl.org/dc/elements/1.1/");
		known.put("content", "http://purl.org/rss/1.0/modules/content/");
		known.put("media", "http://search.yahoo.com/mrss/");
		known.put("itunes", "http://www.itunes.com/dtds/podcast-1.0.dtd");
		known.put("slash", "http://purl.org/rss/1.0/modules/slash/");
		known.put("wfw", "http://wellformedweb.org/CommentAPI/");
		known.put("sy", "http://purl.org/rss/1.0/modules/syndication/");
		known.put("georss", "http://www.georss.org/georss");
		known.put("xhtml", "http://www.w3.org/1999/xhtml");
		known.put("m", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
	}

	/** The URI of a well-known prefix, otherwise defaultUri (which may be null). */
	public String resolve(String prefix, String defaultUri) {
		// The keys are lower case and the prefix is lowered first, so "Atom" matches; a null
		// prefix throws NullPointerException.
		String uri = known.get(prefix.toLowerCase());
		return uri != null ? uri : defaultUri;
	}
}
