package DorsaTec;

/**
 * Where each value of one text row lies in its packet.
 */
public class RowOffsets {
	public FieldOffset[] fields;

	public RowOffsets(int columns) {
		fields = new FieldOffset[columns];
		for (int i = 0; i < columns; i++) {
			fields[i] = new FieldOffset();
		}
	}
}
