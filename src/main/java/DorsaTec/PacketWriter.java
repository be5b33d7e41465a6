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
	// TDS tokens, written into a PacketBuffer.
	public static final int TOKEN_ENVCHANGE = 0xE3;
	public static final int TOKEN_DONE = 0xFD;
	public static final int TOKEN_DONEPROC = 0xFE;
	public static final int TOKEN_DONEINPROC = 0xFF;

	/**
	 * ENVCHANGE with binary values: type 8, 9 and 10 begin, commit and roll back a transaction,
	 * whose descriptor is the new value (begin) or the old value (commit, rollback).
	 */
	public static void writeKeyHeader(PacketBuffer buf, byte type, byte[] newValue, byte[] oldValue) {
		int newLength = newValue == null ? 0 : newValue.length;
		int oldLength = oldValue == null ? 0 : oldValue.length;
		buf.writeByte(TOKEN_ENVCHANGE);
		buf.writeUShort(3 + newLength + oldLength);
		buf.writeByte(type);
		buf.writeByte(newLength);
		if (newValue != null) {
			buf.writeBytes(newValue);
		}
		buf.writeByte(oldLength);
		if (oldValue != null) {
			buf.writeBytes(oldValue);
		}
	}

	/** ENVCHANGE with text values (1 database, 2 language, 4 packet size). */
	public static void writeEnvChange(PacketBuffer buf, int type, String newValue, String oldValue) {
		buf.writeByte(TOKEN_ENVCHANGE);
		buf.writeUShort(3 + 2 * (newValue.length() + oldValue.length()));
		buf.writeByte(type);
		buf.writeBVarChar(newValue);
		buf.writeBVarChar(oldValue);
	}

	/** A DONE-type token (code DONE, DONEPROC or DONEINPROC) of the connection's current command. */
	public static void writeHeader(PacketBuffer buf, long connectionId, short status, short code, long count) {
		writeDone(buf, code, status, 0, (int) count);
	}

	public static void writeDone(PacketBuffer buf, int token, int status, int curCmd, int count) {
		buf.writeByte(token);
		buf.writeUShort(status);
		buf.writeUShort(curCmd);
		buf.writeInt(count);
	}

	/** LOGINACK for the T-SQL interface with the TDS version and the server's name and version. */
	public static void writeLoginAck(PacketBuffer buf, int tdsVersion, String progName, int progVersion) {
		buf.writeByte(0xAD);
		buf.writeUShort(10 + 2 * progName.length());
		buf.writeByte(1);
		for (int shift = 24; shift >= 0; shift -= 8) {
			buf.writeByte(tdsVersion >>> shift);
		}
		buf.writeBVarChar(progName);
		for (int shift = 24; shift >= 0; shift -= 8) {
			buf.writeByte(progVersion >>> shift);
		}
	}

	/** ERROR (0xAA) or INFO (0xAB) token; class 11 and above is an error. */
	public static void writeMessage(PacketBuffer buf, int number, int state, int severity, String message, String server) {
		buf.writeByte(severity > 10 ? 0xAA : 0xAB);
		buf.writeUShort(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 2);
		buf.writeInt(number);
		buf.writeByte(state);
		buf.writeByte(severity);
		buf.writeUsVarChar(message);
		buf.writeBVarChar(server);
		buf.writeBVarChar("");
		buf.writeUShort(1);
	}
}
