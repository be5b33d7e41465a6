package DorsaTec;

/** A message authentication code; macSize is in bits. */
public abstract class MacBase {
	protected byte[] key;
	protected byte[] mac;
	protected int macSize;

	public abstract void setKey(byte[] key) throws MacException;

	public abstract void reset() throws MacException;

	protected abstract void engineUpdate(byte[] in, int offset, int len) throws MacException;

	protected abstract byte[] engineDoFinal() throws MacException;

	public void update(byte[] in, int offset, int len) throws MacException {
		engineUpdate(in, offset, len);
	}

	/** Returns the MAC of the data so far and resets, keeping the key, for the next message. */
	public byte[] doFinal() throws MacException {
		byte[] result = engineDoFinal().clone();
		reset();
		return result;
	}
}
