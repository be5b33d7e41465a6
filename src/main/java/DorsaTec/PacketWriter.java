/*
 * Produces TDS bytes in two ways. Instance methods write little-endian integers, IEEE floats and
 * encoded text straight to an OutputStream. Static methods build whole tokens into a PacketBuffer.
 * RETURNVALUE and COLMETADATA both describe types through writeTypeInfo. Row and output values go
 * through writeValue, which turns Java values into each type's wire form with the help of
 * toNumber, toText and toDateTime; the type code and length given to writeTypeInfo must match
 * those given to writeValue for the value to be read back.
 */
package DorsaTec;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Writes packet bytes to a stream; every integer is little-endian.
 */
public class PacketWriter {
	private OutputStream out;

	public PacketWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * OutputStream.write keeps only the low 8 bits of value.
	 */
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
		// Floats and doubles go out as their IEEE bit patterns, low byte first.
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
			// Byte i carries bits 8i to 8i+7, so 0x0102 with count 2 writes 0x02 then 0x01; bits
			// above count bytes are dropped.
			out.write((int)(value >>> (8 * i)) & 0xff);
		}
	}
	// TDS tokens, written into a PacketBuffer.
	public static final int TOKEN_ENVCHANGE = 0xE3;
	public static final int TOKEN_DONE = 0xFD;
	public static final int TOKEN_DONEPROC = 0xFE;
	public static final int TOKEN_DONEINPROC = 0xFF;

	/**
	 * ENVCHANGE with binary values: type 7 sets the SQL collation, 8 begins a transaction (its
	 * descriptor is the new value), 9 commits and 10 rolls back one (the descriptor is the old value).
	 */
	public static void writeBinaryEnvChange(PacketBuffer buf, byte type, byte[] oldValue, byte[] newValue) {
		int newLength = newValue == null ? 0 : newValue.length;
		int oldLength = oldValue == null ? 0 : oldValue.length;
		buf.writeByte(TOKEN_ENVCHANGE);
		// The length covers the type byte, both one-byte lengths and both values: a 5-byte new
		// value with no old one gives 8.
		buf.writeUShort(3 + newLength + oldLength);
		buf.writeByte(type);
		// Each length is a single byte, so a value longer than 255 bytes keeps only the low byte
		// of its length.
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
		// Each B_VARCHAR is a count byte plus two bytes per character, so "master" and "tempdb"
		// give 3 + 24 = 27.
		buf.writeUShort(3 + 2 * (newValue.length() + oldValue.length()));
		buf.writeByte(type);
		buf.writeBVarChar(newValue);
		buf.writeBVarChar(oldValue);
	}

	/** A DONE-type token (code DONE, DONEPROC or DONEINPROC) of the connection's current command. */
	public static void writeDoneToken(PacketBuffer buf, long connectionId, short status, short code, long count) {
		// The count is narrowed to int, keeping its low 32 bits, and the current-command field is
		// sent as 0.
		writeDone(buf, code, status, 0, (int) count);
	}

	/**
	 * Every DONE-type token is 9 bytes: the token, a 2-byte status, a 2-byte current command and a
	 * 4-byte row count.
	 */
	public static void writeDone(PacketBuffer buf, int token, int status, int curCmd, int count) {
		buf.writeByte(token);
		buf.writeUShort(status);
		buf.writeUShort(curCmd);
		buf.writeInt(count);
	}

	/** LOGINACK for the T-SQL interface with the TDS version and the server's name and version. */
	public static void writeLoginAck(PacketBuffer buf, int tdsVersion, String progName, int progVersion) {
		buf.writeByte(0xAD);
		// 10 covers the interface byte, four TDS version bytes, the name's count byte and four
		// program version bytes; the name adds two bytes per character.
		buf.writeUShort(10 + 2 * progName.length());
		buf.writeByte(1);
		// Both version numbers go out high byte first, unlike the rest of the token, so 0x74000004
		// is sent as 74 00 00 04.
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
		// Only severity above 10 picks ERROR, so 10 is still sent as INFO and 11 as ERROR.
		buf.writeByte(severity > 10 ? 0xAA : 0xAB);
		// Sums the 4-byte number, state, class, the message's 2-byte count and characters, the
		// server's count byte and characters, the empty procedure name's count byte, and the
		// 2-byte line number.
		buf.writeUShort(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 2);
		buf.writeInt(number);
		buf.writeByte(state);
		buf.writeByte(severity);
		buf.writeUsVarChar(message);
		buf.writeBVarChar(server);
		buf.writeBVarChar("");
		buf.writeUShort(1);
	}

	public static void writeDoneProc(PacketBuffer buf, long sessionId, short status, short curCmd, int count) {
		writeDone(buf, TOKEN_DONEPROC, status, curCmd, count);
	}

	public static void writeDoneInProc(PacketBuffer buf, long sessionId, short status, short curCmd, int count) {
		writeDone(buf, TOKEN_DONEINPROC, status, curCmd, count);
	}

	public static void writeReturnStatus(PacketBuffer buf, int status) {
		// RETURNSTATUS has no length field: just the 0x79 byte and the 4-byte status.
		buf.writeByte(0x79);
		buf.writeInt(status);
	}

	/** RETURNVALUE: an output parameter's ordinal, name, status, type and value. */
	public static void writeReturnValue(PacketBuffer buf, long sessionId, short ordinal, String name, byte status, int userType, short flags, DataType type, Object value) throws DbException {
		buf.writeByte(0xAC);
		buf.writeUShort(ordinal);
		buf.writeBVarChar(name);
		buf.writeByte(status);
		buf.writeUShort(userType);
		buf.writeUShort(flags);
		// Output parameters always use the default collation, which writeTypeInfo writes only for
		// codes 0xE7 and 0x63.
		writeTypeInfo(buf, type.code, (int) type.length, type.precision, type.scale, TypeContext.DEFAULT_COLLATION);
		// writeValue never reads its context argument, so null is passed.
		writeValue(buf, sessionId, type.code, null, (int) type.length, type.precision, type.scale, value);
	}

	/** TABNAME (TDS 7.1): the table a result's columns come from, its number of name parts, then each part. */
	public static void writeTableName(PacketBuffer buf, long sessionId, String[] parts) {
		int length = 1;
		for (String part : parts) {
			// Each part is a 2-byte count plus two bytes per character, after one part-count byte;
			// parts "dbo" and "t" give 1 + 8 + 4 = 13. A null part counts as empty, as
			// writeUsVarChar sends it.
			length += 2 + 2 * (part == null ? 0 : part.length());
		}
		buf.writeByte(0xA4);
		buf.writeUShort(length);
		buf.writeByte(parts.length);
		for (String part : parts) {
			buf.writeUsVarChar(part);
		}
	}

	/** One COLINFO entry: column number, table number and status bits. */
	public static void writeColumnInfo(PacketBuffer buf, byte column, byte table, byte status) {
		buf.writeByte(column);
		buf.writeByte(table);
		buf.writeByte(status);
	}

	/** COLMETADATA for the columns (every column nullable; key columns also updatable). */
	public static void writeColumnMetadata(PacketBuffer buf, ColumnMeta[] columns, TypeContext context) {
		buf.writeByte(0x81);
		buf.writeUShort(columns.length);
		for (ColumnMeta column : columns) {
			buf.writeUShort(0);
			// UserType 0; 0x09 is 0x01 with 0x08 added, so key columns carry both flag bits.
			buf.writeUShort(column.isKey ? 0x09 : 0x01);
			// A null context falls back to the default collation.
			writeTypeInfo(buf, column.type, column.length, column.precision, column.scale, context == null ? TypeContext.DEFAULT_COLLATION : context.getCollation());
			// Only type 0x63 puts an empty table name between the type info and the column name.
			if (column.type == 0x63) {
				buf.writeUsVarChar("");
			}
			buf.writeBVarChar(column.name);
		}
	}

	private static void writeTypeInfo(PacketBuffer buf, int type, int length, short precision, short scale, byte[] collation) {
		buf.writeByte(type);
		switch (type) {
		case 0xE7:
			// 0xE7 and 0xA5 send a 2-byte maximum length capped at 8000; 0xE7 then adds the
			// collation bytes.
			buf.writeUShort(Math.min(length, 8000));
			buf.writeBytes(collation);
			break;
		case 0xA5:
			buf.writeUShort(Math.min(length, 8000));
			break;
		case 0x63:
			// 0x63 sends a 4-byte length, which is not capped, followed by the collation.
			buf.writeInt(length);
			buf.writeBytes(collation);
			break;
		case 0x6A:
			// The fixed 17 matches the 17-byte value that writeValue sends for this type.
			buf.writeByte(17);
			buf.writeByte(precision);
			buf.writeByte(scale);
			break;
		default:
			// Any other code gets a one-byte length, so only the low byte of a length above 255 is
			// kept.
			buf.writeByte(length);
		}
	}

	/** One value of a ROW or RETURNVALUE in the given TDS type; null is sent as the type's NULL. */
	public static void writeValue(PacketBuffer buf, long sessionId, int type, TypeContext context, int length, short precision, short scale, Object value) throws DbException {
		try {
			switch (type) {
			case 0x26:
				// A length byte of 0 means NULL. Length 8 sends a long; any other length sends a
				// 4-byte int.
				if (value == null) {
					buf.writeByte(0);
				} else if (length == 8) {
					buf.writeByte(8);
					buf.writeLong(toNumber(value).longValue());
				} else {
					buf.writeByte(4);
					buf.writeInt(toNumber(value).intValue());
				}
				break;
			case 0x68:
				buf.writeByte(value == null ? 0 : 1);
				if (value != null) {
					// A Boolean is used as is; otherwise text equal to "true" in any case gives 1,
					// and any other value gives 1 when its number is non-zero, so "2" gives 1 and
					// "0" gives 0.
					buf.writeByte(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : "true".equalsIgnoreCase(value.toString()) || toNumber(value).intValue() != 0 ? 1 : 0);
				}
				break;
			case 0x6D:
				buf.writeByte(value == null ? 0 : 8);
				if (value != null) {
					buf.writeLong(Double.doubleToLongBits(toNumber(value).doubleValue()));
				}
				break;
			case 0x6A:
				if (value == null) {
					buf.writeByte(0);
				} else {
					// Rounds half-up to the column's scale and keeps the unscaled integer, so
					// 12.345 at scale 2 becomes 1235.
					BigInteger unscaled = new BigDecimal(toNumber(value).toString()).setScale(scale, RoundingMode.HALF_UP).unscaledValue();
					buf.writeByte(17);
					// A sign byte of 0 means negative; 1 means positive or zero.
					buf.writeByte(unscaled.signum() < 0 ? 0 : 1);
					// toByteArray is big-endian and may begin with a zero sign byte, which just
					// joins the zero padding.
					byte[] magnitude = unscaled.abs().toByteArray();
					for (int i = 0; i < 16; i++) {
						// The magnitude is reversed into 16 little-endian bytes, padded with
						// zeros; only its 16 lowest bytes are written.
						buf.writeByte(i < magnitude.length ? magnitude[magnitude.length - 1 - i] : 0);
					}
				}
				break;
			case 0x6F:
				if (value == null) {
					buf.writeByte(0);
				} else {
					LocalDateTime time = toDateTime(value);
					buf.writeByte(8);
					// Whole days since the base date in the code, negative for earlier days.
					buf.writeInt((int) (time.toLocalDate().toEpochDay() - LocalDate.of(1900, 1, 1).toEpochDay()));
					// Time of day in 1/300-second ticks, rounded: noon is 43200 seconds, giving
					// 12,960,000.
					buf.writeInt((int) Math.round(time.toLocalTime().toNanoOfDay() * 300.0 / 1_000_000_000L));
				}
				break;
			case 0xA5:
				if (value == null) {
					// 0xFFFF is the NULL marker for types with a 2-byte length.
					buf.writeUShort(0xFFFF);
				} else {
					// Only a byte[] is accepted; any other value fails the cast and is reported as
					// a DbException.
					byte[] bytes = (byte[]) value;
					buf.writeUShort(bytes.length);
					buf.writeBytes(bytes);
				}
				break;
			case 0x63:
				if (value == null) {
					buf.writeByte(0);
				} else {
					byte[] text = toText(value).getBytes(StandardCharsets.UTF_16LE);
					// After the pointer length of 16, all 24 following bytes are zeros, and then
					// come the 4-byte byte count and the UTF-16LE text.
					buf.writeByte(16);
					buf.writeBytes(new byte[16 + 8]);
					buf.writeInt(text.length);
					buf.writeBytes(text);
				}
				break;
			default:
				if (value == null) {
					buf.writeUShort(0xFFFF);
				} else {
					String text = toText(value);
					// The text is cut to length/2 characters when its UTF-16 size exceeds length,
					// so length 10 keeps "abcde" of "abcdefgh".
					if (2 * text.length() > length) {
						text = text.substring(0, length / 2);
					}
					buf.writeUShort(2 * text.length());
					buf.writeChars(text);
				}
			}
		} catch (RuntimeException | ProcessingException e) {
			// Failed casts, unparsable numbers and date parse errors all come out as one
			// DbException with the value and type code in its message.
			throw new DbException(16, "Cannot send the value '" + value + "' as TDS type " + type + ": " + e.getMessage());
		}
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		// Any other value is parsed from its trimmed text, so " 42 " becomes 42 and non-numeric
		// text throws NumberFormatException.
		return new BigDecimal(value.toString().trim());
	}

	private static String toText(Object value) {
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
	}

	private static LocalDateTime toDateTime(Object value) throws ProcessingException {
		if (value instanceof java.util.Date) {
			// A java.util.Date, including subclasses, is read in the system default time zone.
			return ((java.util.Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
		}
		DateTime date = value instanceof DateTime ? (DateTime) value : DateTime.parse(value.toString());
		// The six-field LocalDateTime.of sets nanoseconds to 0, so any fraction of a second is
		// dropped.
		return LocalDateTime.of(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
	}
}
