/*
 * Computes a SHA-256 hash incrementally. engineUpdate fills a 64-byte block and compresses each
 * full one. engineDigest pads the last block with the bit length, compresses it, writes the state
 * out and resets. state, block, blockLength and byteCount together form the running state, which
 * copyTo clones to fork a computation.
 */
package DorsaTec;

/** SHA-256 (FIPS 180-4); subclasses may change the initial state and the output size. */
public class Sha256Digest extends DigestEngine {
	/**
	 * Round constants: compress adds one of them in each of its 64 rounds.
	 */
	private static final int[] K = {
		0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
		0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
		0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
		0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
		0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
		0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
		0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
		0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
	};

	protected int[] state = new int[8];
	private byte[] block = new byte[64];
	/**
	 * Bytes waiting in block: always below 64 between calls, because a full block is compressed at
	 * once.
	 */
	private int blockLength;
	private long byteCount;

	public Sha256Digest() {
		digestSize = 256;
		// reset is declared to throw MacException, so the constructor wraps it. digestSize is in
		// bits.
		try { reset(); } catch (MacException e) { throw new IllegalStateException(e); }
	}

	@Override
	public void reset() throws MacException {
		blockLength = 0;
		byteCount = 0;
		System.arraycopy(new int[] { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c,
			0x1f83d9ab, 0x5be0cd19 }, 0, state, 0, 8);
	}

	/** Copies the running state, including buffered bytes, into another digest. */
	public void copyTo(Sha256Digest other) {
		other.digestSize = digestSize;
		// The arrays are cloned so that the two digests go on independently.
		other.state = state.clone();
		other.block = block.clone();
		other.blockLength = blockLength;
		other.byteCount = byteCount;
	}

	@Override
	protected void engineUpdate(byte[] in, int offset, int len) {
		// Example: 100 bytes into an empty block fill it with 64 and compress it, leaving 36
		// buffered.
		byteCount += len;
		while (len > 0) {
			int n = Math.min(64 - blockLength, len);
			System.arraycopy(in, offset, block, blockLength, n);
			blockLength += n;
			offset += n;
			len -= n;
			if (blockLength == 64) {
				compress();
				blockLength = 0;
			}
		}
	}

	@Override
	protected byte[] engineDigest() throws MacException {
		long bits = byteCount * 8;
		// Padding is a 0x80 byte, then zeros, then the bit length in the last 8 bytes of a block.
		block[blockLength++] = (byte) 0x80;
		// The length needs the last 8 bytes. With 56 to 63 data bytes in the block, the 0x80 byte
		// ends past offset 56, so this block is zero-filled and compressed and the length goes in
		// a fresh one.
		if (blockLength > 56) {
			java.util.Arrays.fill(block, blockLength, 64, (byte) 0);
			compress();
			blockLength = 0;
		}
		java.util.Arrays.fill(block, blockLength, 56, (byte) 0);
		// Big-endian: 3 hashed bytes give 24 bits, stored as 0x18 in block[63].
		for (int i = 0; i < 8; i++)
			block[56 + i] = (byte) (bits >>> (56 - 8 * i));
		compress();
		// Each state word is written big-endian. A digestSize of 224 would take only the first 28
		// bytes.
		byte[] out = new byte[digestSize / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (state[i / 4] >>> (24 - 8 * (i % 4)));
		// Resetting lets the same object start a new hash.
		reset();
		return out;
	}

	private void compress() {
		int[] w = new int[64];
		// The block is read as 16 big-endian words and expanded to 64 by the schedule below.
		for (int i = 0; i < 16; i++)
			w[i] = ((block[4 * i] & 0xFF) << 24) | ((block[4 * i + 1] & 0xFF) << 16) | ((block[4 * i + 2] & 0xFF) << 8) | (block[4 * i + 3] & 0xFF);
		for (int i = 16; i < 64; i++) {
			int s0 = Integer.rotateRight(w[i - 15], 7) ^ Integer.rotateRight(w[i - 15], 18) ^ (w[i - 15] >>> 3);
			int s1 = Integer.rotateRight(w[i - 2], 17) ^ Integer.rotateRight(w[i - 2], 19) ^ (w[i - 2] >>> 10);
			w[i] = w[i - 16] + s0 + w[i - 7] + s1;
		}
		int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4], f = state[5], g = state[6], h = state[7];
		for (int i = 0; i < 64; i++) {
			int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
			int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		// Adding the round result to the previous state carries each block into the next. int
		// addition wraps modulo 2^32, as the algorithm needs.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
	}
}
