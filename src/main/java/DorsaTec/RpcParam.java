/*
 * Reads the parameters of an RPC request until the buffer is empty. readAll reads each parameter's
 * name and status byte, then calls readValue. readValue reads a type byte and that type's info,
 * then returns a Java value, or null for a NULL. decode turns a byte run into text or a byte
 * array, and dateTime turns day and tick counts into a Timestamp. A failure while reading, such as
 * running out of bytes, becomes a DbException with code 16.
 */
package DorsaTec;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of an RPC request: its name (with '@', or empty), status (1: output) and value.
 * Integers arrive as Integer (Long for 8 bytes), text as String, binary as byte[].
 */
public class RpcParam {
	public String name;
	public int status;
	public Object value;

	/** Reads the parameters that follow the procedure and its option flags. */
	public static RpcParam[] readAll(ByteBuffer in) throws DbException {
		List<RpcParam> params = new ArrayList<>();
		try {
			while (in.hasRemaining()) {
				RpcParam param = new RpcParam();
				param.name = readChars(in, in.get() & 0xff);
				param.status = in.get() & 0xff;
				param.value = readValue(in);
				params.add(param);
			}
		} catch (RuntimeException e) {
			// A truncated request underflows the buffer here, so the caller gets one error instead
			// of a partial list.
			throw new DbException(16, "The RPC parameters cannot be read: " + e);
		}
		return params.toArray(new RpcParam[0]);
	}

	static String readChars(ByteBuffer in, int count) {
		byte[] bytes = new byte[2 * count];
		in.get(bytes);
		return new String(bytes, StandardCharsets.UTF_16LE);
	}

	/** One value with its TYPE_INFO. */
	private static Object readValue(ByteBuffer in) throws DbException {
		// Set before any multi-byte read; readChars decodes UTF-16LE itself, so the name read
		// before this call doesn't depend on the buffer's order.
		in.order(ByteOrder.LITTLE_ENDIAN);
		int type = in.get() & 0xff;
		switch (type) {
		case 0x30: return in.get() & 0xff;
		case 0x32: return in.get() != 0;
		case 0x34: return (int) in.getShort();
		case 0x38: return in.getInt();
		case 0x7F: return in.getLong();
		case 0x3E: return in.getDouble();
		case 0x3B: return (double) in.getFloat();
		case 0x3D: return dateTime(in.getInt(), in.getInt());
		case 0x26: case 0x68: case 0x6D: case 0x6F: {
			// Skips the maximum length; only the actual length matters, and zero means NULL.
			in.get();
			int length = in.get() & 0xff;
			if (length == 0) return null;
			if (type == 0x68) return in.get() != 0;
			if (type == 0x6D) return length == 4 ? (double) in.getFloat() : in.getDouble();
			// The 4-byte form holds days and minutes; minutes times 18000 gives 1/300-second
			// ticks, so 90 minutes becomes 1620000 ticks.
			if (type == 0x6F) return length == 4 ? dateTime(in.getShort() & 0xffff, (in.getShort() & 0xffff) * 18000) : dateTime(in.getInt(), in.getInt());
			return length == 8 ? (Object) in.getLong() : length == 4 ? in.getInt() : length == 2 ? (int) in.getShort() : (int) (in.get() & 0xff);
		}
		case 0x6A: case 0x6C: {
			// Skips the maximum length and the precision; the length then counts the sign byte,
			// hence length - 1 magnitude bytes.
			in.get();
			in.get();
			int scale = in.get();
			int length = in.get() & 0xff;
			if (length == 0) return null;
			int sign = in.get();
			byte[] magnitude = new byte[length - 1];
			in.get(magnitude);
			byte[] bigEndian = new byte[magnitude.length];
			// The magnitude is little-endian: bytes 0x39 0x30 reverse to 0x3039, which is 12345,
			// and scale 2 makes it 123.45.
			for (int i = 0; i < magnitude.length; i++) bigEndian[i] = magnitude[magnitude.length - 1 - i];
			BigDecimal value = new BigDecimal(new BigInteger(1, bigEndian), scale);
			// A sign byte of 0 means negative.
			return sign == 0 ? value.negate() : value;
		}
		case 0xA7: case 0xAF: case 0xE7: case 0xEF: case 0xA5: case 0xAD: {
			in.getShort();
			// Text types carry a 5-byte collation after their maximum length; binary types don't.
			if (type != 0xA5 && type != 0xAD) in.position(in.position() + 5);
			int length = in.getShort() & 0xffff;
			// 0xFFFF marks NULL for these two-byte-length types.
			if (length == 0xFFFF) return null;
			return decode(in, type, length);
		}
		case 0x23: case 0x63: case 0x22: {
			in.getInt();
			// Long text types carry the collation too; -1 as the length means NULL.
			if (type != 0x22) in.position(in.position() + 5);
			int length = in.getInt();
			if (length == -1) return null;
			return decode(in, type, length);
		}
		default:
			throw new DbException(16, "The RPC parameter type " + type + " is not supported.");
		}
	}

	private static Object decode(ByteBuffer in, int type, int length) {
		byte[] bytes = new byte[length];
		in.get(bytes);
		if (type == 0xA5 || type == 0xAD || type == 0x22) return bytes;
		// The wide types decode as UTF-16LE and the other text types as windows-1252.
		Charset charset = type == 0xE7 || type == 0xEF || type == 0x63 ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252");
		return new String(bytes, charset);
	}

	/** A DATETIME: days since 1900-01-01 and 1/300 seconds since midnight. */
	private static java.sql.Timestamp dateTime(int days, int ticks) {
		// Each tick is 1/300 second, so 300 ticks add exactly one second.
		return java.sql.Timestamp.valueOf(LocalDate.of(1900, 1, 1).plusDays(days).atStartOfDay().plusNanos(Math.round(ticks * (1_000_000_000L / 300.0))));
	}
}
