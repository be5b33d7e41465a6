package DorsaTec;

/**
 * A command answered from the offline store while the connection is offline.
 */
public class OfflineStatement extends BaseStatement {
	private final String store;

	public OfflineStatement(String store) {
		this.store = store;
	}

	/** The location of the offline store. */
	public String getStore() {
		return store;
	}
}
