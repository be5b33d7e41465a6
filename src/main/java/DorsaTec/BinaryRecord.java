/*
 * Abstract base holding a record's timestamp, flags and raw payload bytes.
 */
package DorsaTec;

public abstract class BinaryRecord {
	public long timestamp;
	public int flags;
	public byte payload[];
}
