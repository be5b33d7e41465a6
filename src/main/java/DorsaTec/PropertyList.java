/*
 * Collects Property children numbered Property[1], Property[2], and so on under the document's
 * current node, stopping at the first missing index, then returns the document to that node.
 */
package DorsaTec;

import java.util.Vector;

class PropertyList extends SchemaElement
{
    private Vector properties = new Vector();

    public Vector getProperties()
    {
        return this.properties;
    }

    public PropertyList(String type, FlatDocument flatDocument, int limitDepth)
    {
        super(type, flatDocument, limitDepth);
        String node = flatDocument.getCurrentPath();
        for (int i = 1; flatDocument.tryMoveTo(node + "/Property[" + i + "]"); i++)
        {
            // Each Property is built while the document sits on its child node, and gets this
            // list's type name and depth limit.
            properties.add(new Property(getTypeName(), flatDocument, limitDepth));
        }
        // restore the position the document had before the loop
        flatDocument.moveTo(node);
    }


}
