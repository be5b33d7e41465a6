/*
 * Keeps a cache of named profile strings fetched from the rsbProfile service through the script
 * runtime. Each get, update, delete or list call invokes that service with this object as
 * listener, and onResult replaces the whole cache with the profile:* values it returns, so reads
 * follow a refresh. filter restricts which names a store lists; children made by getChild share
 * the runtime and carry their own filter.
 */
package DorsaTec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProfileStore extends BaseProfile implements RecordListener  {
    /**
     * Static and public, so every store shares it as its identifier.
     */
    public static String profilePrefix = "_profile";
    /**
     * "*" adds no restriction; any other value is applied to every listing.
     */
    public String filter = "*";
    private final static String PROFILE_SERVICE_NAME = "rsbProfile";

    private ScriptRuntime runtime = null;
    private ActionResultHandler responseHandler = null;
    /**
     * Profile name to data, rebuilt by each onResult call.
     */
    private Hashtable profiles = new Hashtable();

    public ProfileStore(ScriptRuntime runtime) {
        this.runtime = runtime;
        identifier = profilePrefix;
    }

    @Override
    public Item getChild(String name, boolean isSingle) {
        // A child reuses the runtime and narrows listing to its name as a filter.
        ProfileStore p = new ProfileStore(runtime);
        p.filter = name;
        return p;
    }

    @Override
    public String getProfile(String profileName, boolean withUser) throws HubspotException {
        Item parms = runtime.createItem();
        parms.set("action", "get");

        Item outparms = runtime.createItem();
        Item response = runtime.createItem();

        // This object is passed as the listener whose onResult refreshes the cache before the
        // lookup. Profile names are kept in lower case, so a name is found in any case; an unknown
        // name returns null.
        runtime.invoke(PROFILE_SERVICE_NAME, parms, this, outparms, response);

        return (String)profiles.get(profileName.toLowerCase());
    }

    @Override
    public void setProfile(String name, String data) throws HubspotException {
        Item parms = runtime.createItem();

        // Null data deletes the profile; any other value, even "", replaces it.
        if (data == null) {
            parms.set("action", "delete");
            parms.set("profile:" + name, "");
        } else {
            parms.set("action", "update");
            parms.set("profile:" + name, data);
        }

        Item outparms = runtime.createItem();
        Item response = runtime.createItem();

        runtime.invoke(PROFILE_SERVICE_NAME, parms, this, outparms, response);
    }

    @Override
    public Vector listProfiles(String filter, boolean bUserProfiles) {
        Vector v = new Vector();
        String key;

        // A null filter means all names, but a store filter other than "*" replaces the given one;
        // both checks below then test the same pattern.
        if (filter == null)
            filter = "*";
        if (!this.filter.equals("*"))
            filter = this.filter;

        //make sure we have all the latest stuff first.
        try {
            Item parms = runtime.createItem();
            parms.set("action", "get");

            Item outparms = runtime.createItem();
            Item response = runtime.createItem();

            // A failed refresh is ignored, and the names already cached are listed.
            runtime.invoke(PROFILE_SERVICE_NAME, parms, this, outparms, response);
        } catch (Exception ignored) {
        }

        Enumeration profileEnum = profiles.keys();

        while (profileEnum.hasMoreElements()) {
            key = (String)profileEnum.nextElement();
            if (WildcardMatcher.matches(key, filter) && WildcardMatcher.matches(key, this.filter))
                v.add(key);
        }

        return v;
    }

    @Override
    public void onResult(ScriptRuntime runtime, Item outparms) throws HubspotException {
        Vector v = outparms.getNames("profile:*");

        // Clearing first drops profiles the service no longer returns.
        profiles.clear();

        for (int x = 0; x < v.size(); x++) {
            String key = (String)v.elementAt(x);
            String value = outparms.getValue(key);

            // Example: the output name "profile:main" is cached under "main".
            key = key.substring("profile:".length());

            profiles.put(key, value);
        }
    }


}
