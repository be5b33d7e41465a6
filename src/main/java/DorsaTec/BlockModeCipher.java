/*
 * Chains blocks in CBC over data that arrives in pieces: each process call joins the bytes held
 * back from the last call with the new data, transforms every whole block ready to go, and keeps
 * the rest for later. The chain value carries over between calls and goes back to the IV after a
 * final call, so one instance can run message after message. Subclasses supply only the
 * single-block transform.
 */
package DorsaTec;

import java.util.Arrays;

/**
 * Runs a block function in cipher mode 1 (CBC) with padding scheme 1 (PKCS#7: 1 to blockLength
 * bytes, each holding the pad length). The block length is the IV length.
 */
abstract class BlockModeCipher implements CipherInstance {
	private final boolean encrypting;
	private final byte[] iv;
	private byte[] chain;
	/**
	 * Bytes carried to the next call: a partial block, and on decryption also the last whole
	 * block.
	 */
	private byte[] held = new byte[0];
	protected final int blockLength;

	protected BlockModeCipher(byte[] iv, int padding, int mode, boolean encrypting) throws CipherException {
		if (mode != 1)
			throw new CipherException("Cipher mode " + mode + " is not supported.");
		if (padding != 1)
			throw new CipherException("Padding scheme " + padding + " is not supported.");
		if (iv == null)
			throw new CipherException("The IV must not be null.");
		this.encrypting = encrypting;
		this.iv = iv.clone();
		this.chain = iv.clone();
		this.blockLength = iv.length;
	}

	/** Encrypts or decrypts one block in place. */
	protected abstract void transformBlock(byte[] block);

	@Override
	public byte[] process(byte[] data, boolean isFinal) throws CipherException {
		byte[] in = Arrays.copyOf(held, held.length + (data == null ? 0 : data.length));
		if (data != null)
			System.arraycopy(data, 0, in, held.length, data.length);
		if (encrypting && isFinal) {
			// Always adds 1 to blockLength pad bytes: with a 16-byte block, 32 bytes of input get
			// 16 more and 20 bytes get 12.
			int pad = blockLength - in.length % blockLength;
			in = Arrays.copyOf(in, in.length + pad);
			Arrays.fill(in, in.length - pad, in.length, (byte) pad);
		}
		int ready = in.length - in.length % blockLength;
		if (!encrypting) {
			if (isFinal && (ready != in.length || ready == 0))
				throw new CipherException("The ciphertext is not a whole number of blocks.");
			// The last block is kept back until the final call, which removes its padding.
			if (!isFinal && ready == in.length && ready > 0)
				ready -= blockLength;
		}
		byte[] out = new byte[ready];
		byte[] block = new byte[blockLength];
		for (int off = 0; off < ready; off += blockLength) {
			System.arraycopy(in, off, block, 0, blockLength);
			if (encrypting) {
				for (int i = 0; i < blockLength; i++)
					block[i] ^= chain[i];
				transformBlock(block);
				System.arraycopy(block, 0, chain, 0, blockLength);
			} else {
				transformBlock(block);
				for (int i = 0; i < blockLength; i++)
					block[i] ^= chain[i];
				// Decryption chains on the ciphertext block, read from in because block now holds
				// plaintext.
				System.arraycopy(in, off, chain, 0, blockLength);
			}
			System.arraycopy(block, 0, out, off, blockLength);
		}
		held = Arrays.copyOfRange(in, ready, in.length);
		if (!isFinal)
			return out;
		chain = iv.clone();
		if (encrypting)
			return out;
		// The last byte gives the pad length, and each of the last pad bytes must hold that value,
		// or the data is rejected.
		int pad = out[out.length - 1] & 0xFF;
		boolean valid = pad >= 1 && pad <= blockLength;
		for (int i = 1; valid && i <= pad; i++)
			valid = out[out.length - i] == (byte) pad;
		if (!valid)
			throw new CipherException("The padding is invalid.");
		return Arrays.copyOf(out, out.length - pad);
	}
}
