package DorsaTec;

/**
 * A server error reply: error number, SQL state and message.
 */
public class ErrorPacket {
	public short errorNumber;
	public String sqlStateMarker;
	public String sqlState;
	public String message;

	public void set(short errorNumber, String sqlStateMarker, String sqlState, String message) {
		this.errorNumber = errorNumber;
		this.sqlStateMarker = sqlStateMarker;
		this.sqlState = sqlState;
		this.message = message;
	}
}
