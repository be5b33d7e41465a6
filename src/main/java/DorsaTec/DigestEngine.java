package DorsaTec;

/** A message digest; digestSize is in bits. */
public abstract class DigestEngine implements Cloneable {
	protected int digestSize;

	protected abstract void engineUpdate(byte[] in, int offset, int len) throws MacException;

	/** Completes the digest, returns it and starts over. */
	protected abstract byte[] engineDigest() throws MacException;

	public abstract void reset() throws MacException;

	/** Adds len bytes; a zero length may come with a null array. */
	public void update(byte[] in, int offset, int len) throws MacException {
		if (len > 0)
			engineUpdate(in, offset, len);
	}

	/** Adds len bytes of in and copies them to out unless out is the same place. */
	public void process(byte[] in, int offset, int len, byte[] out, int outOffset) throws MacException {
		update(in, offset, len);
		if (out != null && (out != in || outOffset != offset))
			System.arraycopy(in, offset, out, outOffset, len);
	}

	/** Adds data and returns the completed digest. */
	public byte[] digest(byte[] data) throws MacException {
		update(data, 0, data.length);
		return engineDigest();
	}
}
