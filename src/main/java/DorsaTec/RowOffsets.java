package DorsaTec;

/**
 * Where each value of one text row lies in its packet.
 */
public class RowOffsets {
	public FieldOffset[] fields;
}
