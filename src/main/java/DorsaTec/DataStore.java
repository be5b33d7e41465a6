package DorsaTec;

/**
 * Where a connection keeps data locally: the store that answers queries offline.
 */
public class DataStore {
	/** The location of the offline store (the CacheLocation setting), or null. */
	public final String offlineStore;

	public DataStore(String offlineStore) {
		this.offlineStore = offlineStore;
	}
}
