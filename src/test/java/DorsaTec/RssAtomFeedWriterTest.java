/*
 * Tests RssAtomFeedWriter writing one Item as an RSS item or an Atom entry. The fields helper
 * builds an item whose keys carry a namespace prefix and, after '@', an attribute name. wellFormed
 * parses the output with a namespace-aware XML parser, so any badly formed or undeclared-prefix
 * output fails the test.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class RssAtomFeedWriterTest {
	private static Item fields() {
		Item it = new Item();
		it.set("rss:title", "Hello & bye");
		it.set("rss:link", "http://a/1");
		it.set("rss:category", "News");
		// The text after '@' names an XML attribute of the element before it.
		it.set("rss:category@domain", "http://dom");
		it.set("rss:guid", "abc");
		it.set("dc:creator", "me");
		it.set("x:price", "3");
		it.set("rss:enclosure@url", "http://a/e.mp3");
		it.set("rss:enclosure@length", "123");
		it.set("rss:enclosure@type", "audio/mpeg");
		return it;
	}

	private static void wellFormed(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void writesAnRssItem() throws Exception {
		String xml = new RssAtomFeedWriter(null, false, fields()).toXml();
		wellFormed(xml);
		// The dc namespace is declared because a dc: field is present.
		assertTrue(xml.contains("xmlns:dc=\"http://purl.org/dc/elements/1.1/\""), xml);
		assertTrue(xml.contains("<title>Hello &amp; bye</title>"), xml);
		// The domain attribute joins the one category element instead of producing a second one.
		assertEquals(1, xml.split("<category").length - 1, xml);
		assertTrue(xml.contains("<category domain=\"http://dom\">News</category>"), xml);
		// The enclosure's attributes come out in alphabetical order.
		assertTrue(xml.contains("<enclosure length=\"123\" type=\"audio/mpeg\" url=\"http://a/e.mp3\"/>"), xml);
		// With default settings, an HTML table of the fields is added as escaped text inside
		// description.
		assertTrue(xml.contains("<description>&lt;table&gt;"), xml);
		assertTrue(xml.contains("&lt;/table&gt;</description>"), xml);
	}

	@Test
	void writesAnAtomEntry() throws Exception {
		RssAtomFeedWriter w = new RssAtomFeedWriter(null, false, fields());
		// isAtom switches the output to an Atom entry; includeTable false removes the description
		// element.
		w.isAtom = true;
		w.includeTable = false;
		String xml = w.toXml();
		wellFormed(xml);
		assertTrue(xml.startsWith("<entry"), xml);
		assertFalse(xml.contains("<description"), xml);
		// In Atom the enclosure becomes a link with rel="enclosure"; the expected text includes
		// the double spaces exactly.
		assertTrue(xml.contains("<link href=\"http://a/e.mp3\"  rel=\"enclosure\"  length=\"123\" />"), xml);
		// A guid that is not a URL is joined onto a fixed base URL to form the id.
		assertTrue(xml.contains("<id>http://www.feedvendor.example/abc</id>"), xml);
		// The Atom content holds the table as real XHTML inside a div, not as escaped text.
		assertTrue(xml.contains("<content type='xhtml'><div xmlns=\"http://www.w3.org/1999/xhtml\"><table>"), xml);
	}
}
