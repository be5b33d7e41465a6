/*
 * Turns one Item of feed fields into the XML of an RSS item, an Atom entry, or channel-level
 * elements with no wrapper. toXml resets the body buffer and calls buildBody. In Atom mode
 * buildBody first maps rss fields onto atom names through collectAtomFromRss and emits them
 * through appendAtomElement, then it walks every field: rss fields go to processRssElement in RSS
 * mode, and other prefixed fields become elements, HTML table rows and namespace declarations.
 * Every emitter appends to the shared body, and the written-flags they set decide which fallback
 * elements buildBody adds at its end.
 */
package DorsaTec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RssAtomFeedWriter
{
    // xmlns:x="http://www.feedvendor.example/ns?FeedOps/v2/anonymous/"
    public static final String NS_DECLARATION = "xmlns:x=\"http://www.feedvendor.example/ns?FeedOps/v2/anonymous/\"";

    /**
     * Atom fields built from rssFields by collectAtomFromRss; empty until buildBody runs in Atom
     * mode, and read only by the Atom emitters.
     */
    private Item atomFields = null;

    /**
     * Input fields keyed by prefixed names such as rss:title, atom:link@href or ext:name. A name
     * may hold several values, and attribute fields (name@attr) line up with their element field
     * by value index. RSS names are matched in lower case, for example pubdate.
     */
    private Item rssFields = null;

    /**
     * HTML table of extension fields, one row per value added by appendTableRows; buildBody closes
     * it and uses it as the fallback RSS description or Atom xhtml content.
     */
    private String tableHtml = "<table><tr><th>Name</th><th>Value</th></tr>";

    /**
     * Prefix-to-URI map from the enclosing level; a prefix mapped there to the same URI is not
     * declared again on this item.
     */
    private Hashtable existingNamespaces = null;

    /**
     * The written-flags are set by the emitters during buildBody and checked at its end to decide
     * which fallback elements to add.
     */
    public boolean contentWritten = false;

    public boolean idWritten = false;

    public boolean titleWritten = false;

    public boolean updatedWritten = false;

    /**
     * Allows the fallback table description for RSS items that wrote no description.
     */
    public boolean includeTable = true;

    public boolean includeNote = true;

    /**
     * Prefix to full xmlns declaration text. Being keyed by prefix, a prefix used by several
     * fields is declared once, and toXml writes every entry on the item or entry start tag.
     */
    private Hashtable namespaceDecls = new Hashtable();

    /**
     * Selects Atom entry output instead of an RSS item.
     */
    public boolean isAtom = false;

    /**
     * At channel level toXml writes no wrapper element and no namespace declarations,
     * rss:description maps to the Atom subtitle instead of content, and processRssElement
     * recognises a different set of RSS names.
     */
    public boolean isChannelLevel = false;

    /**
     * Maps a namespace prefix to its URI, given the URI to use by default.
     */
    private NamespaceResolver namespaceResolver = new NamespaceResolver();

    private StringBuffer body = new StringBuffer();

    /**
     * In metadata format extension fields are wrapped in content and m:properties, every prefix
     * resolves against a fixed data-services namespace, and the Atom fallback content is not
     * written.
     */
    public boolean isMetadataFormat = false;

    /**
     * Adds the m: and default Atom namespace declarations to the entry tag, and only works
     * together with isMetadataFormat.
     */
    public boolean includeMsNamespaces = false;

    RssAtomFeedWriter(Hashtable existingNamespaces, boolean isChannelLevel, Item rssFields)
    {
        this.existingNamespaces = existingNamespaces;
        this.isChannelLevel = isChannelLevel;
        this.rssFields = rssFields;
        atomFields = new Item();
    }

    /**
     * Fills atomFields. It first copies every atom:* field as it is, then maps selected rss:*
     * fields onto their Atom counterparts, but only where that Atom field has no value yet, so
     * explicit atom fields win. Example: with atom:title set, rss:title is ignored; rss:guid with
     * no atom:id becomes atom:id.
     */
    private void collectAtomFromRss()
    {
        Vector properties = rssFields.getNames("atom:*", false);
        atomFields = new Item();
        for (int i = 0; i < properties.size(); i++)
        {
            String fieldName = (String)properties.elementAt(i);
            atomFields.setValues(fieldName, rssFields.getValues(fieldName, false));
        }

        properties = rssFields.getNames("rss:*", false);
        for (int i = 0; i < properties.size(); i++)
        {
            // An exception while mapping one field is caught below, so the remaining rss fields
            // are still mapped.
            try
            {
                String p = (String)properties.elementAt(i);
                Vector vs = rssFields.getValues(p, false);
                // Strips the rss: prefix, so the branches compare lower-case local names such as
                // pubdate.
                String fieldName = p.substring("rss:".length());
                if (fieldName.equals("title"))
                {
                    if (atomFields.getValues("atom:title", false) == null)
                    {
                        atomFields.setValues("atom:title", vs);
                    }
                }
                else if (fieldName.equals("description"))
                {
                    // rss:description is the item content at item level and the subtitle at
                    // channel level.
                    if (!isChannelLevel)
                    {
                        if (atomFields.getValues("atom:content", false) == null)
                        {
                            //create CONTENT
                            atomFields.setValues("atom:content", vs);
                        }
                    }
                    else if (atomFields.getValues("atom:subtitle", false) == null)
                    {
                        atomFields.setValues("atom:subtitle", vs);
                    }
                }
                else if (fieldName.equals("guid"))
                {
                    if (atomFields.getValues("atom:id", false) == null)
                    {
                        atomFields.setValues("atom:id", vs);
                    }
                }
                else if (fieldName.equals("pubdate"))
                {
                    if (atomFields.getValues("atom:updated", false) == null)
                    {
                        atomFields.setValues("atom:updated", vs);
                    }
                }
                else if (fieldName.equals("link"))
                {
                    if (atomFields.getValues("atom:link@href", false) == null)
                    {
                        // Each RSS link becomes an Atom link with rel alternate, added in step
                        // with its href so the two lists share indexes.
                        for (int j = 0; j < vs.size(); j++)
                        {
                            String val = (String)vs.elementAt(j);
                            atomFields.addValue("atom:link@href", val);
                            // rel default
                            atomFields.addValue("atom:link@rel", "alternate");
                        }

                        // process enclosure
                        vs = rssFields.getValues("rss:enclosure@url", false);
                        // Enclosures become links only inside this branch, so they need an
                        // rss:link field and no existing atom:link@href.
                        if (vs != null)
                        {
                            for (int j = 0; j < vs.size(); j++)
                            {
                                String val = (String)vs.elementAt(j);
                                atomFields.addValue("atom:link@href", val);
                                atomFields.addValue("atom:link@rel", "enclosure");
                                // getValueAt takes a 1-based position, hence j + 1. Example: one
                                // link and one enclosure give two hrefs, so count is 2 and the
                                // length is stored at #2, matching index 1, which appendLinks
                                // reads together with the enclosure's href.
                                String ln = rssFields.getValueAt("rss:enclosure@length", j + 1);
                                // The length goes to the position of the href just added.
                                atomFields.setValue("atom:link@length#" + atomFields.count("atom:link@href"), ln);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            { }
        }
    }

    /**
     * Adds one table row per value of field p, with the name and value HTML-encoded; called for
     * every extension field, attribute fields included.
     */
    private void appendTableRows(String p)
    {
        Vector vs = rssFields.getValues(p, false);
        for (int i = 0; i < vs.size(); i++)
        {
            String effectiveValue = (String)vs.elementAt(i);
            tableHtml = tableHtml + "<tr><td>" + StringUtils.htmlEncode(p) + "</td>" + "<td>" + StringUtils.htmlEncode(effectiveValue) + "</td></tr>";
        }
    }

    /**
     * Writes one element per atom category value, taking term, scheme and label from the same
     * index of their lists. A missing term is written as undefined, and a missing scheme or label
     * is left out.
     */
    private void appendCategories(String name)
    {
        String key = "atom:" + name;
        Vector items = atomFields.getValues(key, false);
        Vector terms = atomFields.getValues(key + "@term", false);
        Vector schemes = atomFields.getValues(key + "@scheme", false);
        Vector labels = atomFields.getValues(key + "@label", false);

        // The loop runs over the values, so a term, scheme or label with no matching value is
        // never written.
        for (int i = 0; i < items.size(); i++)
        {
            String term = "undefined";
            String val = StringUtils.htmlEncode((String)items.elementAt(i));
            if (terms != null && terms.size() > i && terms.elementAt(i) != null)
                term = (String)terms.elementAt(i);

            body.append("<" + name + " term=\"" + StringUtils.htmlEncode(term) + "\" ");
            if (schemes != null && schemes.size() > i && schemes.elementAt(i) != null)
                body.append(" scheme=\"" + StringUtils.htmlEncode((String)schemes.elementAt(i)) + "\" ");
            if (labels != null && labels.size() > i && labels.elementAt(i) != null)
                body.append(" label=\"" + StringUtils.htmlEncode((String)labels.elementAt(i)) + "\" ");
            body.append(">");
            body.append(val);
            body.append("</" + name + ">");
        }
    }

    /**
     * Writes the Atom element group for one atom field name with its prefix removed. Names such as
     * link@rel or author_uri match no branch and write nothing here, because appendLinks,
     * appendAuthors and appendCategories read them with their main field. Returns early when the
     * field has no values; val is the first value.
     */
    private void appendAtomElement(String atomName)
    {
        Vector vs = atomFields.getValues("atom:" + atomName, false);
        if (vs == null)
            return;
        String val = (String)vs.elementAt(0);
        // Content is written only for items and subtitle only for channels; either one counts as
        // content written.
        if (atomName.equals("content") && !isChannelLevel)
        {
            appendTextContent("content");
            contentWritten = true;
        }
        else if (atomName.equals("subtitle") && isChannelLevel)
        {
            appendTextContent("subtitle");
            contentWritten = true;
        }
        else if (atomName.equals("id") && !isChannelLevel)
        {
            if (!val.startsWith("http://"))
            {
                val = "http://www.feedvendor.example/" + val;
            }
            appendElement("id", val, null, null);
            idWritten = true;
        }
        else if (atomName.equals("author_name"))
        {
            appendAuthors("author");
        }
        else if (atomName.equals("title"))
        {
            appendTextContent("title");
            titleWritten = true;
        }
        else if (atomName.equals("category"))
        {
            appendCategories("category");
        }
        else if (atomName.equals("contributor_name"))
        {
            appendAuthors("contributor");
        }
        else if (atomName.equals("link@href"))
        {
            appendLinks("link");
        }
        else if (atomName.equals("updated"))
        {
            appendElement("updated", val, null, null);
            updatedWritten = true;
        }
    }

    /**
     * Writes one self-closing link per href. rel, type, hreflang, title and length come from the
     * same index and are left out when absent or null.
     */
    private void appendLinks(String name)
    {
        String key = "atom:" + name;
        Vector hrefs = atomFields.getValues(key + "@href", false);
        Vector relations = atomFields.getValues(key + "@rel", false);
        Vector types = atomFields.getValues(key + "@type", false);
        Vector langs = atomFields.getValues(key + "@hreflang", false);
        Vector titles = atomFields.getValues(key + "@title", false);
        Vector lengths = atomFields.getValues(key + "@length", false);

        for (int i = 0; i < hrefs.size(); i++)
        {
            body.append("<" + name + " href=\"" + StringUtils.htmlEncode((String)hrefs.elementAt(i)) + "\" ");
            if (relations != null && relations.size() > i && relations.elementAt(i) != null)
                body.append(" rel=\"" + StringUtils.htmlEncode((String)relations.elementAt(i)) + "\" ");
            if (types != null && types.size() > i && types.elementAt(i) != null)
                body.append(" type=\"" + StringUtils.htmlEncode((String)types.elementAt(i)) + "\" ");
            if (langs != null && langs.size() > i && langs.elementAt(i) != null)
                body.append(" hreflang=\"" + StringUtils.htmlEncode((String)langs.elementAt(i)) + "\" ");
            if (titles != null && titles.size() > i && titles.elementAt(i) != null)
                body.append(" title=\"" + StringUtils.htmlEncode((String)titles.elementAt(i)) + "\" ");
            if (lengths != null && lengths.size() > i && lengths.elementAt(i) != null)
                body.append(" length=\"" + StringUtils.htmlEncode((String)lengths.elementAt(i)) + "\" ");
            body.append("/>");
        }
    }

    /**
     * Writes one author or contributor block per name_name value, adding uri and email from the
     * same index when present.
     */
    private void appendAuthors(String name)
    {
        String key = "atom:" + name;
        Vector names = atomFields.getValues(key + "_name", false);
        Vector uris = atomFields.getValues(key + "_uri", false);
        Vector emails = atomFields.getValues(key + "_email", false);

        for (int i = 0; i < names.size(); i++)
        {
            body.append("<" + name + ">");

            body.append("<name>" + StringUtils.htmlEncode((String)names.elementAt(i)) + "</name>");
            if (uris != null && uris.size() > i && uris.elementAt(i) != null)
            {
                body.append("<uri>" + StringUtils.htmlEncode((String)uris.elementAt(i)) + "</uri>");
            }
            if (emails != null && emails.size() > i && emails.elementAt(i) != null)
            {
                body.append("<email>" + StringUtils.htmlEncode((String)emails.elementAt(i)) + "</email>");
            }
            body.append("</" + name + ">");
        }
    }

    /**
     * Writes a text construct with its type attribute, html by default. Unless the type is xhtml
     * the value is entity-encoded; xhtml markup is written unchanged.
     */
    private void appendTextContent(String name)
    {
        String key = "atom:" + name;
        String val = atomFields.getValue(key, false);
        String type = atomFields.getValue(key + "@type", false);
        // Example: atom:title a&b with no type gives type html and the text a&amp;b.
        if (type == null)
            type = "html";
        if (!type.equals("xhtml"))
            val = StringUtils.htmlEncode(val);
        body.append("<" + name + " type=\"" + StringUtils.htmlEncode(type) + "\">");
        body.append(val);
        body.append("</" + name + ">");
    }

    /**
     * Fills body for one item or channel and sets the written-flags and hasOthers, which drive the
     * fallbacks at the end. Atom fields are emitted before the name walk, so in Atom mode they
     * lead the body.
     */
    private void buildBody()
    {
        boolean hasOthers = false;
        Vector properties = rssFields.getNames(null, false);
        Vector vs;
        String val;
        String namespace;

        if (isAtom)
        {
            collectAtomFromRss();
            //process atom except markup
            Vector atomProperties = atomFields.getNames(null, false);
            for (int i = 0; i < atomProperties.size(); i++)
            {
                String propName = (String)atomProperties.get(i);
                appendAtomElement(propName.substring("atom:".length()));
            }
        }
        if (properties != null)
        {
            if (isMetadataFormat)
            {
                // The metadata wrapper opens before the name walk and closes after it, so every
                // extension element written in between sits inside m:properties.
                body.append("<content type=\"application/xml\">\n");
                body.append("\t\t<m:properties>\n");
            }
            for (int i = 0; i < properties.size(); i++)
            {
                String propertyName = (String)properties.elementAt(i);
                namespace = null;
                String localName = null;
                // Check for a prefix
                int x = propertyName.indexOf(':');
                if (x != -1)
                {
                    namespace = propertyName.substring(0, x);
                    localName = propertyName.substring(x + 1);
                }
                else
                {
                    namespace = "x";
                    localName = propertyName;
                }

                if (namespace == null)
                {

                }
                else if (namespace.equals("rss"))
                {
                    // In Atom mode collectAtomFromRss has already mapped the rss fields, so they
                    // are written directly only for RSS. Atom fields are skipped here in both
                    // modes.
                    if (!isAtom)
                        processRssElement(localName);

                }
                else if (namespace.equals("atom"))
                {
                }
                else
                {
                    // Any other prefix marks an extension field: it sets hasOthers, adds table
                    // rows and a namespace declaration, and plain fields become prefixed elements.
                    hasOthers = true;
                    String uri = "";
                    // In metadata format the default URI is the fixed data-services namespace
                    // instead of the URI recorded in rssFields.
                    if (isMetadataFormat)
                    {
                        uri = namespaceResolver.resolve(namespace, "http://schemas.microsoft.com/ado/2007/08/dataservices");
                    }
                    else
                    {
                        uri = namespaceResolver.resolve(namespace, rssFields.getNamespaceUri(namespace));
                    }

                    appendTableRows(propertyName);
                    // Check to see if the Namespaces already contains this item
                    if (existingNamespaces != null && existingNamespaces.get(namespace) != null && ((String)existingNamespaces.get(namespace)).equals(uri))
                    {
                        //skip it
                    }
                    else
                    {
                        // A prefix whose URI resolves to null is declared with the anonymous
                        // namespace.
                        if (uri != null)
                            namespaceDecls.put(namespace, "xmlns:" + namespace + "=\"" + uri + "\"");
                        else
                            namespaceDecls.put(namespace, "xmlns:" + namespace + "=\"" + "http://www.feedvendor.example/ns?FeedOps/v2/anonymous/" + "\"");
                    }


                    // Attribute fields (name@attr) appear only as table rows, never as elements.
                    // Each value of a plain field gives one element; for example, two values of
                    // ext:tag give two ext:tag elements.
                    if (propertyName.indexOf('@') == -1)
                    {
                        vs = rssFields.getValues(propertyName, false);
                        for (int j = 0; j < vs.size(); j++)
                        {
                            val = (String)vs.elementAt(j);

                            appendElement(namespace + ":" + localName, val, null, null);
                        }
                    }
                }
            }
            if (isMetadataFormat)
            {
                body.append("\t\t</m:properties>\n");
                body.append("</content>\n");
            }
        }
        // The fallback description is written only for RSS items that carry extension fields and
        // wrote neither a description nor content.
        if (hasOthers)
            tableHtml = tableHtml + "</table>";
        if (!contentWritten && !isChannelLevel && hasOthers && includeTable && !isAtom)
        {
            // The table is passed with escape true, so its markup is entity-encoded inside the
            // description.
            appendElement("description", tableHtml, true, null, null);
        }
        if (!idWritten && includeNote)
        {
            if (hasOthers && !isAtom)
            {
            }
        }

        if (isAtom)
        {
            // With no extension fields, the Atom fallback content shows a short generator note
            // instead of an empty table.
            if (!hasOthers)
            {
                tableHtml = "ATOM Feed generated by <i>FeedVendor - http://www.feedvendor.example</i>";

            }
            if (!idWritten && includeNote)
            {
            }

            // Atom output gets an updated element with the current date when none was written.
            if (!updatedWritten)
                appendElement("updated", StringUtils.formatCurrentDate(), null, null);

            // Item-level Atom entries without content get the table or the note as xhtml content.
            // Metadata format is excluded because its properties are already wrapped in a content
            // element.
            if (!contentWritten && !isMetadataFormat && !isChannelLevel)
            {
                body.append("<content type='xhtml'>");
                body.append("<div xmlns=\"http://www.w3.org/1999/xhtml\">" + tableHtml + "</div>");
                body.append("</content>");
            }
        }
    }

    /**
     * Writes the RSS element for one rss field from its lower-case local name, restoring RSS
     * casing such as pubDate or managingEditor. val is the field's first value; only enclosure,
     * category and image loop over all values.
     */
    private void processRssElement(String localName)
    {
        boolean processed = false;
        String val;
        Vector vs = rssFields.getValues("rss:" + localName, false);
        val = (String)vs.elementAt(0);
        if (isChannelLevel)
        {
            // Channel-level elements that are copied with their first value.
            if (localName.equals("title") || localName.equals("link") || localName.equals("generator") || localName.equals("language") || localName.equals("copyright") || localName.equals("ttl"))
            {
                processed = true;
                appendElement(localName, val, null, null);
            }
            else if (localName.equals("description"))
            {
                processed = true;
                // Escaped inline unless a _cdata_description field exists, in which case the raw
                // description goes into CDATA.
                appendElement("description", val, rssFields.getValues("_cdata_description", true) == null, null, null);
            }
            else if (localName.equals("managingeditor"))
            {
                processed = true;
                appendElement("managingEditor", val, null, null);
            }
            else if (localName.equals("webmaster"))
            {
                processed = true;
                appendElement("webMaster", val, null, null);
            }
            else if (localName.equals("pubdate"))
            {
                processed = true;
                appendElement("pubDate", val, null, null);
            }
            else if (localName.equals("lastbuilddate"))
            {
                processed = true;
                appendElement("lastBuildDate", val, null, null);
            }
            else if (localName.equals("textinput"))
            {
                processed = true;
                appendElement("textInput", val, null, null);
            }
            else if (localName.equals("skiphours"))
            {
                processed = true;
                appendElement("skipHours", val, null, null);
            }
            else if (localName.equals("skipdays"))
            {
                processed = true;
                appendElement("skipDays", val, null, null);
            }
            else if (localName.equals("docs"))
            {
                // docs always writes the RSS specification address, whatever value the field
                // holds.
                processed = true;
                appendElement("docs", "http://blogs.law.harvard.edu/tech/rss", null, null);
            }
            else if (localName.equals("cloud@port"))
            {
                processed = true;
                // The cloud element is keyed on cloud@port and gathers all five cloud attributes.
                // appendElement drops attributes without text, and the empty value makes the
                // element self-closing.
                String[] names = {"domain", "port", "path", "registerProcedure", "protocol"};
                String[] values = {rssFields.getValue("rss:cloud@domain", false), rssFields.getValue("rss:cloud@port", false), rssFields.getValue("rss:cloud@path", false), rssFields.getValue("rss:cloud@registerprocedure", false), rssFields.getValue("rss:cloud@protocol", false)};
                appendElement("cloud", "", names, values);
            }
        }
        else
        {
            // Item-level elements; the flags set here stop buildBody from adding its fallback
            // description.
            if (localName.equals("link") || localName.equals("comments") || localName.equals("author"))
            {
                processed = true;
                appendElement(localName, val, null, null);
            }
            else if (localName.equals("title"))
            {
                processed = true;
                appendElement(localName, val, null, null);
                titleWritten = true;
            }
            else if (localName.equals("description"))
            {
                processed = true;
                appendElement("description", val, rssFields.getValues("_cdata_description", true) == null, null, null);
                contentWritten = true;
            }
            else if (localName.equals("source"))
            {
                processed = true;
                String[] names =
                    {"url"};
                String[] values =
                    {rssFields.getValue("rss:source@url", false)};
                // source is written only when source@url has a value.
                if (values[0] != null)
                    appendElement(localName, val, names, values);
            }
            else if (localName.equals("enclosure@url"))
            {
                processed = true;
                String[] names =
                    {"length", "type", "url"};
                // Enclosures are keyed on enclosure@url. Each url value gives one self-closing
                // enclosure whose length, type and url come from the same index. The array is
                // reused, so every slot is reassigned on each pass.
                String[] values = new String[3];

                Vector _length = rssFields.getValues("rss:enclosure@length", false);
                Vector type = rssFields.getValues("rss:enclosure@type", false);
                Vector url = rssFields.getValues("rss:enclosure@url", false);
                for (int j = 0; j < vs.size(); j++)
                {
                    val = (String)vs.elementAt(j);
                    values[0] = _length != null && _length.size() > j ? (String)_length.elementAt(j) : null;
                    values[1] = type != null && type.size() > j ? (String)type.elementAt(j) : null;
                    values[2] = url != null && url.size() > j ? (String)url.elementAt(j) : null;

                    appendElement("enclosure", "", names, values);
                }
            }
            else if (localName.equals("guid"))
            {
                processed = true;
                String[] names =
                    {"isPermaLink"};
                String[] values =
                    {rssFields.getValue("rss:guid@ispermalink", false)};
                // isPermaLink defaults to false when the field is absent.
                if (values[0] == null)
                    values[0] = "false";
                appendElement(localName, val, names, values);
                idWritten = true;
            }
            else if (localName.equals("pubdate"))
            {
                processed = true;
                appendElement("pubDate", val, null, null);
            }
        }
        // Fields not handled above: category gives one category element per value, with domain
        // matched by index, and image@url values each give one image block.
        if (!processed)
        {
            if (localName.equals("category"))
            {
                String[] names =
                    {"domain"};
                String[] values = new String[1];
                Vector domains = rssFields.getValues("rss:category@domain", false);
                for (int i = 0; i < vs.size(); i++)
                {
                    val = (String)vs.elementAt(i);
                    values[0] = domains != null && domains.size() > i ? (String)domains.elementAt(i) : null;
                    appendElement("category", val, names, values);
                }
            }
            else if (localName.startsWith("image@url"))
            {
                String[] names =
                    {"url", "title", "link", "width", "height", "description"};
                Vector title = rssFields.getValues("rss:image_title", false);
                Vector link = rssFields.getValues("rss:image_link", false);
                Vector width = rssFields.getValues("rss:image_width", false);
                Vector height = rssFields.getValues("rss:image_height", false);
                Vector description = rssFields.getValues("rss:image_description", false);
                // Only url is always written; the other image children are omitted where their
                // list is shorter than the url list.
                for (int i = 0; i < vs.size(); i++)
                {
                    String _val = (String)vs.elementAt(i);
                    String _title = (title != null && title.size() > i ? (String)title.elementAt(i) : null);
                    String _link = (link != null && link.size() > i ? (String)link.elementAt(i) : null);
                    String _width = (width != null && width.size() > i ? (String)width.elementAt(i) : null);
                    String _height = (height != null && height.size() > i ? (String)height.elementAt(i) : null);
                    String _description = (description != null && description.size() > i ? (String)description.elementAt(i) : null);

                    body.append("<image>");
                    appendElement("url", _val, null, null);
                    if (_title != null)
                        appendElement("title", _title, null, null);
                    if (_link != null)
                        appendElement("link", _link, null, null);
                    if (_width != null)
                        appendElement("width", _width, null, null);
                    if (_height != null)
                        appendElement("height", _height, null, null);
                    if (_description != null)
                        appendElement("description", _description, null, null);
                    body.append("</image>");
                }
            }
        }
    }

    /**
     * With escape true the value is entity-encoded inline; otherwise it is wrapped raw in CDATA.
     * An empty value self-closes the element. An attribute attrNames[i] is written only when
     * attrValues[i] has text, so attrValues must be at least as long as attrNames.
     */
    private void appendElement(String name, String value, boolean escape, String[] attrNames, String[] attrValues)
    {
        String output = "";
        String effectiveValue = null;
        if (escape)
            effectiveValue = StringUtils.htmlEncode(value);
        else
            effectiveValue = value;
        String ele = "<" + name;
        if (attrNames != null)
        {
            // Example: name guid, value abc, escape true and attribute isPermaLink false give a
            // guid element carrying isPermaLink="false" with text abc, followed by a newline.
            for (int i = 0; i < attrNames.length; i++)
            {
                if (StringUtils.hasText(attrValues[i]))
                {
                    ele = ele + " " + attrNames[i] + "=\"" + StringUtils.htmlEncode(attrValues[i]) + "\"";
                }
            }
        }
        if (effectiveValue.equals(""))
        {
            // self close
            output = ele + "/>";
        }
        else
        {
            output = ele + ">";
            if (escape)
                output = output + effectiveValue;
            else
                output = output + "<![CDATA[\n" + effectiveValue + "\n]]>\n";

            output = output + "</" + name + ">\n";
        }
        body.append(output);
    }

    /**
     * Shorthand that always entity-encodes the value.
     */
    private void appendElement(String name, String value, String[] attrNames, String[] attrValues)
    {
        appendElement(name, value, true, attrNames, attrValues);
    }

    /**
     * Builds a fresh body first, because buildBody fills namespaceDecls, and only then writes the
     * item or entry start tag with every collected declaration. Hashtable key order is not fixed,
     * so neither is the order of the declarations. At channel level only the body is returned.
     */
    public String toXml()
    {
        body = new StringBuffer();
        StringBuffer output = new StringBuffer();
        buildBody();
        if (!isChannelLevel)
        {
            if (isAtom)
                output.append("<entry");
            else
                output.append("<item");

            Enumeration e = namespaceDecls.keys();
            while (e.hasMoreElements())
            {
                String prefix = (String)e.nextElement();
                String ns = (String)namespaceDecls.get(prefix);
                output.append(" " + ns);
            }
            // The m: and default Atom declarations are added only when both flags are set.
            if (isMetadataFormat && this.includeMsNamespaces)
            {
                output.append(" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
                output.append(" xmlns=\"http://www.w3.org/2005/Atom\"");
            }
            output.append(">\n");
        }
        output.append(body);
        if (!isChannelLevel)
        {
            if (isAtom)
                output.append("</entry>");
            else
                output.append("</item>");
        }
        return output.toString();
    }
}
