package DorsaTec;

/**
 * Receives the records an operation returns, one call per record.
 */
public interface RecordListener {
	void onResult(ScriptRuntime connection, Item outparms) throws HubspotException;
}
