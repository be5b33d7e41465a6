package DorsaTec;

import java.util.List;

/**
 * A whole feed document: the channel fields and one RSS item or Atom entry per pushed item.
 */
public final class Feed {
	private Feed() {
	}

	public static String write(Item channel, List<Item> items, boolean atom) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append(atom ? "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n" : "<rss version=\"2.0\">\n<channel>\n");
		RssAtomFeedWriter head = new RssAtomFeedWriter(null, true, channel == null ? new Item() : channel);
		head.isAtom = atom;
		sb.append(head.toXml());
		for (Item it : items) {
			RssAtomFeedWriter w = new RssAtomFeedWriter(null, false, it);
			w.isAtom = atom;
			sb.append(w.toXml()).append('\n');
		}
		sb.append(atom ? "</feed>" : "</channel>\n</rss>");
		return sb.toString();
	}
}
