package DorsaTec;

/**
 * Receives the records an operation returns, one call per record.
 */
public interface ProfileListener {
	void onResult(OutputWriter connection, Item outparms) throws HubspotException;
}
