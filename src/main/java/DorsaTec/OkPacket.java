/*
 * Holds the fields of a server OK reply; set fills all five in one call and does not check any of
 * them.
 */
package DorsaTec;

/**
 * A server OK reply.
 */
public class OkPacket {
	public int affectedRows;
	public int lastInsertId;
	public short status;
	public short warnings;
	public String message;

	public void set(int affectedRows, int lastInsertId, short status, short warnings, String message) {
		this.affectedRows = affectedRows;
		this.lastInsertId = lastInsertId;
		this.status = status;
		this.warnings = warnings;
		this.message = message;
	}
}
