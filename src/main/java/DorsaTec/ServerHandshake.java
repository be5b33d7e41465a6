/*
 * Holds the five greeting values as final fields, each set once by the constructor in its
 * parameter order, so a handshake never changes after it is built.
 */
package DorsaTec;

/**
 * The fields MySqlProtocolUtils.readServerHandshake takes from the server greeting.
 */
public class ServerHandshake {
	public final short protocolVersion;
	public final int threadId;
	public final short capability;
	public final short characterSet;
	public final short status;

	public ServerHandshake(short protocolVersion, int threadId, short capability, short characterSet, short status) {
		this.protocolVersion = protocolVersion;
		this.threadId = threadId;
		this.capability = capability;
		this.characterSet = characterSet;
		this.status = status;
	}
}
