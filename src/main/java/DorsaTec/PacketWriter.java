package DorsaTec;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes packet bytes to a stream; every integer is little-endian.
 */
public class PacketWriter {
	private OutputStream out;

	public PacketWriter(OutputStream out) {
		this.out = out;
	}

	public void writeByte(int value) throws IOException {
		out.write(value);
	}

	public void writeInt16(int value) throws IOException {
		writeLittleEndian(value, 2);
	}

	public void writeInt24(int value) throws IOException {
		writeLittleEndian(value, 3);
	}

	public void writeInt32(int value) throws IOException {
		writeLittleEndian(value, 4);
	}

	public void writeInt64(long value) throws IOException {
		writeLittleEndian(value, 8);
	}

	public void writeFloat(float value) throws IOException {
		writeInt32(Float.floatToIntBits(value));
	}

	public void writeDouble(double value) throws IOException {
		writeInt64(Double.doubleToLongBits(value));
	}

	public void writeBytes(byte[] bytes) throws IOException {
		out.write(bytes);
	}

	/** Writes the encoded text alone, with no length prefix and no terminator. */
	public void writeString(String value, Charset charset) throws IOException {
		writeBytes(encode(value, charset));
	}

	/** The text in the charset, or null for a null text. */
	public static byte[] encode(String value, Charset charset) {
		return value == null ? null : value.getBytes(charset);
	}

	private void writeLittleEndian(long value, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			out.write((int)(value >>> (8 * i)) & 0xff);
		}
	}
}
