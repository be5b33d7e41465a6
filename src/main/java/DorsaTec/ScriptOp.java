package DorsaTec;

/**
 * An operation that rsb:call runs by name: it reads its input, hands each record it produces to
 * records and may write status values into response.
 */
public interface ScriptOp {
	void execute(ScriptRuntime out, Item input, RecordListener records, Item response) throws HubspotException;
}
