/*
 * Record of type 3 whose text form adds each payload byte in hex, separated by ", ".
 */
package DorsaTec;

class HexByteRecord extends BaseRecord {
	public HexByteRecord() {
		init(21, 4, false);
		recordType = 3;
	}

	@Override
	public String toString() {
		// The return value is discarded; the result is read from output after the bytes are
		// appended.
		super.toString();

		byte[] payload = getPayload();
		for (int i=0;i<getPayloadLength();i++)
		{
			output.append(", ");
			output.append(HexUtils.formatByte(payload[i]));
		}

		return output.getText();
	}
}
