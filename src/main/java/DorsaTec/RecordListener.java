package DorsaTec;

/**
 * Receives the records an operation returns, one call per record.
 */
public interface RecordListener {
	void onResult(ScriptRuntime runtime, Item record) throws HubspotException;
}
