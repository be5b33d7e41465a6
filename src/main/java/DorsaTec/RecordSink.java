/*
 * Callback interface for a stream of data events: transaction begin, commit and rollback, rows,
 * inserts, updates, deletes, schema changes, indexes, errors and messages.
 */
package DorsaTec;

public interface RecordSink {
	void onBegin(String arg);
	void onEnd(String arg);
	void onInsert(String arg1, String arg2, String arg3, boolean arg4);
	void onRollback(String arg);
	void onError(int arg1, String arg2);
	void onRow(String arg1, String[] arg2);
	void onCommit(String arg);
	void onDelete(String arg);
	void onUpdate(String arg);
	void onAlter(String arg1, String arg2);
	void onIndex(String arg1, String arg2, String arg3, boolean arg4);
	void onMessage(String arg1, String arg2);
}
