package DorsaTec;

/**
 * Start of one value in a packet and its length in bytes; length -1 is SQL NULL.
 */
public class FieldOffset {
	public int position;
	public int length;
}
