/*
 * Decodes little-endian integers and charset text from one packet. Subclasses supply only
 * remaining and readBytes. Every typed read is built on readBytes, so a packet that runs short
 * fails wherever readBytes fails.
 */
package DorsaTec;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Little-endian reader over the bytes of one packet.
 */
public abstract class PacketReader {

	public abstract int remaining();

	/** Returns the next count bytes and moves past them; EOFException if fewer are left. */
	public abstract byte[] readBytes(int count) throws IOException;

	public int readUInt8() throws IOException {
		return readBytes(1)[0] & 0xff;
	}

	public int readUInt16() throws IOException {
		// Two bytes never reach the sign bit, so the result is unsigned, 0 to 65535.
		return (int)getLittleEndian(readBytes(2), 0, 2);
	}

	public long readUInt24() throws IOException {
		return getLittleEndian(readBytes(3), 0, 3);
	}

	public int readInt32() throws IOException {
		// The cast keeps the low 32 bits as a signed int, so bytes FF FF FF FF read as -1.
		return (int)getLittleEndian(readBytes(4), 0, 4);
	}

	public long readInt64() throws IOException {
		return getInt64(readBytes(8), 0);
	}

	public String readString(int byteCount, Charset charset) throws IOException {
		return decode(readBytes(byteCount), 0, byteCount, charset);
	}

	public void skip(int count) throws IOException {
		readBytes(count);
	}

	public boolean hasMore() {
		return remaining() > 0;
	}

	public static long getInt64(byte[] data, int offset) {
		return getLittleEndian(data, offset, 8);
	}

	public static String decode(byte[] data, int off, int len, Charset charset) {
		return new String(data, off, len, charset);
	}

	static long getLittleEndian(byte[] data, int offset, int count) {
		long value = 0;
		// Walks from the highest byte down, shifting left by 8 each step; bytes 0x34 0x12 give
		// 0x1234.
		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	static void checkAvailable(int count, int remaining) throws EOFException {
		// A negative count is rejected as well as one larger than what is left.
		if (count < 0 || count > remaining) {
			throw new EOFException("Cannot read " + count + " bytes; " + remaining + " left in the packet.");
		}
	}
}
