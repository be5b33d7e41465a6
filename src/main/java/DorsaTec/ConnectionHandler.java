package DorsaTec;

/**
 * Receives the events of a connection, each tagged with the connection's name.
 */
public interface ConnectionHandler {
	void onError(Object name, int code, String message);

	void onClose(String name);

	void onData(Object name, byte[] data, boolean useNoCompress);

	void onWarning(Object name, int code, String message);

	void onInfo(Object name, int code, String message);

	void onResult(String name, byte[] data, String cancelId, String message, String execLine, boolean[] columnsSensitive);

	void onMessage(String name, String message);
}
