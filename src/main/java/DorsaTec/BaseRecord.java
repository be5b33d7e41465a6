package DorsaTec;

import java.time.Instant;

/**
 * A typed record with a binary payload and a text form built in output.
 */
public abstract class BaseRecord extends BinaryRecord implements DataRecord {
	protected int recordType;
	protected final TextBuffer output = new TextBuffer();
	private int id;
	private int headerLength;
	private boolean timestamped;

	/**
	 * id names the record, headerLength is the size of its header in front of the payload, and a
	 * timestamped record shows its time.
	 */
	protected void init(int id, int headerLength, boolean timestamped) {
		this.id = id;
		this.headerLength = headerLength;
		this.timestamped = timestamped;
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getPayloadLength() {
		return payload == null ? 0 : payload.length;
	}

	/** "Record id, type t, length n" with n the header and payload bytes, then the time if shown. */
	@Override
	public String toString() {
		output.clear();
		output.append("Record " + id + ", type " + recordType + ", length " + (headerLength + getPayloadLength()));
		if (timestamped)
			output.append(", time " + Instant.ofEpochMilli(timestamp));
		return output.getText();
	}
}
