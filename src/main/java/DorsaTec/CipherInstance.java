package DorsaTec;

/** One encryption or decryption run with a fixed key and IV. */
public interface CipherInstance {
	/**
	 * Transforms the next part of the data and returns the output that is ready; the final call
	 * flushes the rest (with padding) and makes the instance ready for a new message. data may be null.
	 */
	byte[] process(byte[] data, boolean isFinal) throws MacException;
}
