package DorsaTec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growable buffer of TDS bytes; every integer is little-endian.
 */
public class PacketBuffer extends ByteArrayOutputStream {
	public void writeByte(int value) {
		write(value);
	}

	public void writeShort(int value) {
		write(value);
		write(value >>> 8);
	}

	public void writeUShort(int value) {
		writeShort(value);
	}

	public void writeInt(int value) {
		writeShort(value);
		writeShort(value >>> 16);
	}

	public void writeLong(long value) {
		writeInt((int) value);
		writeInt((int) (value >>> 32));
	}

	public void writeBytes(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	/** UCS-2 text, without a length. */
	public void writeChars(String text) {
		writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
	}

	/** B_VARCHAR: a one-byte character count, then UCS-2 text. */
	public void writeBVarChar(String text) {
		text = text == null ? "" : text;
		writeByte(text.length());
		writeChars(text);
	}

	/** US_VARCHAR: a two-byte character count, then UCS-2 text. */
	public void writeUsVarChar(String text) {
		text = text == null ? "" : text;
		writeUShort(text.length());
		writeChars(text);
	}

	public byte[] toBytes() {
		return toByteArray();
	}
}
