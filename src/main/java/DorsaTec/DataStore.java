package DorsaTec;

/**
 * Where a connection keeps data locally: the store that answers queries offline.
 */
public class DataStore {
	/** The location of the offline store (the CacheLocation setting), or null. */
	public final String offlineStore;
	/** The cache database, the SQLite file at the offline store's location. */
	public final CacheConnection connection;

	public DataStore(String offlineStore) {
		this.offlineStore = offlineStore;
		this.connection = new CacheConnection(offlineStore);
	}
}
