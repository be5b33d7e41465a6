package DorsaTec;

import java.util.Vector;

/*
Implements the import handling for a library
*/
class ImportResolver implements ImportScope
{
    private Vector libraries = new Vector();

    private ScriptLibrary library;
    private ImportScope parent;
    private Vector imports = new Vector();

    public ImportResolver(ImportScope parent, ScriptLibrary library)
    {
        this.parent = parent;
        this.library = library;
    }

    /*
    Adds the imported library to this.libraries
    */
    @Override
    public void addImport(String fileName, String prefix, String namespace)
        throws ProcessingException
    {
        //Find the library imported.
        ScriptLibrary importedLibrary = library.findImport(fileName);

        if (importedLibrary == null)
            throw new ProcessingException
                ("rsb:import",
                "Could not find the library '" + fileName + "'.");

        // Every imported library is kept here, with or without a prefix, so its items can still be
        // found under their full names.
        libraries.add(importedLibrary);

        //if there was no namespace, treat it like an empty
        //string.
        if (namespace == null)
            namespace = "";

        //If there's a prefix, add a prefix mapping.
        if (!StringUtils.isNullOrEmpty(prefix))
            imports.add(new ImportEntry(namespace, prefix, importedLibrary));
    }

    /*
    Helper to find a metadata item in all the libraries.
    */
    private MetadataItem findInLibraries(String itemName, int itemType)
        throws ProcessingException
    {
        // The first library in import order wins here, unlike findInImports, where the last import
        // wins.
        for (int c = 0; c < libraries.size(); c++)
        {
            ScriptLibrary library = (ScriptLibrary)libraries.get(c);

            MetadataItem item =
                library.findItem(itemName, itemType);

            if (item != null)
                return item;
        }

        return null;
    }

    /*
    Resolves a name by looking in imports, then the imported libraries, then the parent.
    */
    @Override
    public MetadataItem resolve(String itemName, int itemType)
        throws ProcessingException
    {
        //Split the name into a namespace, name pair.
        String ns = "";

        MetadataItem item = null;
        String name = itemName;

        // The name splits at its first dot only when the dot is not the first character: "a.b.c"
        // gives ns "a" and name "b.c". ".x" is not split.
        int dot = itemName.indexOf('.');

        if (dot > 0)
        {
            ns = itemName.substring(0, dot);
            name = itemName.substring(dot + 1);
        }

        //If there is a namespace, then check the imports for it.
        if (ns != null)
            item = findInImports(ns, name, itemType);

        //still not found?  Check the imported libraries.
        if (item == null)
            item = findInLibraries(itemName, itemType);

        //still not found?  Have the parent check.
        if (item == null)
            item = parent.resolve(itemName, itemType);

        return item;
    }

    /*
    Searches the imported name spaces.  Imports loaded LAST take precedence.
    */
    private MetadataItem findInImports(String ns, String name, int itemType)
        throws ProcessingException
    {
        // Walking backwards makes the most recent import win when several share a namespace.
        for (int c = imports.size() - 1; c >= 0; c--)
        {
            ImportEntry e = (ImportEntry)imports.get(c);

            if (e.namespace.equals(ns))
            {
                // Items are looked up under the prefix: prefix "m" and name "Foo" give "m.Foo".
                String checkName = e.prefix + "." + name;

                MetadataItem item = e.library.findItem(checkName, itemType);

                if (item != null)
                    return item;
            }
        }

        return null;
    }

    /**
     * namespace is never null here, because addImport turns null into "".
     */
    class ImportEntry
    {
        public String namespace;
        public String prefix;
        public ScriptLibrary library;

        public ImportEntry(String ns, String pre, ScriptLibrary library)
        {
            this.namespace = ns;
            this.prefix = pre;
            this.library = library;
        }
    }
}
