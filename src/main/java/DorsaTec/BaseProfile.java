/*
 * Exposes stored profiles as an Item: getValue reads a named profile with getProfile(name, false),
 * and count answers from that same read.
 */
package DorsaTec;

import java.util.Vector;

/**
 * An item whose values are stored profiles: reading a name reads that profile.
 */
public abstract class BaseProfile extends Item {
	protected String identifier;

	public abstract Item getChild(String name, boolean isSingle);

	public abstract String getProfile(String name, boolean withUser) throws HubspotException;

	public abstract void setProfile(String name, String data) throws HubspotException;

	public abstract Vector listProfiles(String filter, boolean userProfiles);

	@Override
	public String getValue(String name) {
		try {
			return getProfile(name, false);
		} catch (HubspotException e) {
			// A profile that cannot be read looks the same as a missing one to callers.
			return null;
		}
	}

	@Override
	public int count(String name) {
		return getValue(name) == null ? 0 : 1;
	}
}
