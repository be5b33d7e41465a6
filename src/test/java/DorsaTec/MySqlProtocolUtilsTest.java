/*
 * Tests MySqlProtocolUtils against hand-built MySQL wire bytes: reading error, OK and row packets,
 * and writing execute and string commands. It also covers mapping type codes and names, packet
 * framing, and null-terminated strings. The bytes helper builds payloads from single bytes and
 * UTF-8 strings. The packet helper frames a payload with sequence number 1 and wraps it in a
 * ByteArrayPacketReader, so each reader sees a full packet with its header.
 */
package DorsaTec;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class MySqlProtocolUtilsTest {

	/** Bytes from ints (one byte each) and strings (UTF-8). */
	static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			// Integers go through write(int), so only their low 8 bits are kept and each one is
			// exactly one byte.
			if (p instanceof String) out.writeBytes(((String)p).getBytes(UTF_8));
			else out.write((Integer)p);
		}
		return out.toByteArray();
	}

	static PacketReader packet(Object... payload) {
		return new ByteArrayPacketReader(MySqlProtocolUtils.buildPacket(bytes(payload), (byte)1));
	}

	@Test
	void errorPacket() throws Exception {
		// After the 0xFF header, the error code is 2 bytes little-endian (0x0448 = 1096); under
		// CLIENT_PROTOCOL_41 a '#' marker and a 5-character SQL state follow before the message.
		ErrorPacket e = MySqlProtocolUtils.readErrorPacket(packet(0xFF, 0x48, 0x04, "#HY000No tables used"),
				MySqlProtocolUtils.CLIENT_PROTOCOL_41, UTF_8);
		assertEquals(1096, e.errorNumber);
		assertEquals("#", e.sqlStateMarker);
		assertEquals("HY000", e.sqlState);
		assertEquals("No tables used", e.message);
		// A payload starting with 0x00 is not an error packet and is rejected.
		assertThrows(DriverException.class, () -> MySqlProtocolUtils.readErrorPacket(packet(0x00, 0, 0), 0, UTF_8));
	}

	@Test
	void okPacket() throws Exception {
		// 0xFC announces a 2-byte length-encoded integer, 0x012C = 300 affected rows; then last
		// insert id 5, status 0x0002, warnings 0x0001, and the rest is the message.
		OkPacket ok = MySqlProtocolUtils.readOkPacket(packet(0x00, 0xFC, 0x2C, 0x01, 5, 0x02, 0, 0x01, 0, "done"),
				MySqlProtocolUtils.CLIENT_PROTOCOL_41, UTF_8);
		assertEquals(300, ok.affectedRows);
		assertEquals(5, ok.lastInsertId);
		assertEquals(2, ok.status);
		assertEquals(1, ok.warnings);
		assertEquals("done", ok.message);
	}

	@Test
	void rowWithNull() throws Exception {
		// A text row of three fields: "abc" with length 3, the 0xFB null marker, and "7" with
		// length 1.
		byte[] row = MySqlProtocolUtils.buildPacket(bytes(3, "abc", 0xFB, 1, "7"), (byte)2);
		RowOffsets offsets = new RowOffsets();
		offsets.fields = new FieldOffset[] { new FieldOffset(), new FieldOffset(), new FieldOffset() };
		MySqlProtocolUtils.parseRowOffsets(offsets, row, 3);
		int[][] got = Arrays.stream(offsets.fields).map(f -> new int[] { f.position, f.length }).toArray(int[][]::new);
		// Positions count from the start of the framed packet, so the 4-byte header comes first:
		// "abc" at 5, the null at 9 (just past its marker) with length -1, and "7" at 10.
		assertArrayEquals(new int[][] { { 5, 3 }, { 9, -1 }, { 10, 1 } }, got);

		PacketReader r = new ByteArrayPacketReader(bytes(0xFB, 1, "7"));
		// Reading the 0xFB marker yields null and consumes one byte, so the next read gets "7".
		assertNull(MySqlProtocolUtils.readLengthEncodedString(r, UTF_8));
		assertEquals("7", MySqlProtocolUtils.readLengthEncodedString(r, UTF_8));
	}

	@Test
	void executeCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<ParamValue> params = List.of(new ParamValue("a", 7), new ParamValue("b", "h\u00e9"),
				new ParamValue("c", java.sql.Date.valueOf("2024-02-29")), new ParamValue("d", null),
				new ParamValue("e", Timestamp.valueOf("2024-02-29 13:45:30")));
		MySqlProtocolUtils.writeExecuteParams(new PacketWriter(out), 1, params, UTF_8);
		// Layout: command 0x17, statement id 1 (4 bytes), flags 0, iteration count 1 (4 bytes),
		// null bitmap 0x08 (bit 3 for the fourth parameter d), bound flag 1, a type byte and a
		// zero flag for each parameter, then values. "hé" has length 3 because é is two UTF-8
		// bytes. Dates and timestamps take 7 bytes: year 2024 as 0xE8 0x07, month, day, hour,
		// minute, second. The null parameter has no value bytes.
		assertArrayEquals(bytes(0x17, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0x08, 1,
				3, 0, 0xFD, 0, 0x0A, 0, 0xFD, 0, 0x0C, 0,
				7, 0, 0, 0,
				3, "h\u00e9",
				7, 0xE8, 0x07, 2, 29, 0, 0, 0,
				7, 0xE8, 0x07, 2, 29, 13, 45, 30), out.toByteArray());
	}

	@Test
	void typeMaps() {
		assertEquals(Types.INTEGER, MySqlProtocolUtils.toJdbcType(503));
		assertEquals(Types.INTEGER, MySqlProtocolUtils.toJdbcType(MySqlProtocolUtils.FIELD_TYPE_INT24));
		assertEquals("datetime", MySqlProtocolUtils.fieldTypeName(512));
		assertEquals(MySqlProtocolUtils.FIELD_TYPE_BIT, MySqlProtocolUtils.fromJdbcType(Types.BOOLEAN));
		// mysqlTypeFromName reports binary-ness through this one-element array, setting it for
		// varbinary and clearing it for INT.
		boolean[] binary = { false };
		assertEquals(253, MySqlProtocolUtils.mysqlTypeFromName("varbinary", binary));
		assertTrue(binary[0]);
		assertEquals(3, MySqlProtocolUtils.mysqlTypeFromName("INT", binary));
		assertFalse(binary[0]);
		// A length of 70000 is above 65535, so the blob is named MEDIUMBLOB.
		assertEquals("MEDIUMBLOB", MySqlProtocolUtils.mysqlTypeName(252, 70000, false, true));
		assertEquals(Types.BIT, MySqlProtocolUtils.toJdbcTypeDetailed(16, 1, false, false));
	}

	@Test
	void framingAndStrings() throws Exception {
		// The header is a 3-byte little-endian payload length (300 = 0x2C 0x01 0x00) followed by
		// the sequence number 0.
		byte[] framed = MySqlProtocolUtils.buildPacket(new byte[300], (byte)0);
		assertArrayEquals(bytes(0x2C, 0x01, 0, 0), Arrays.copyOf(framed, 4));
		assertEquals(300, MySqlProtocolUtils.readPacketSize(framed));
		// A header whose length is zero is refused.
		ProcessingException e = assertThrows(ProcessingException.class, () -> MySqlProtocolUtils.readPacketSize(new byte[4]));
		assertEquals("Invalid packet size.", e.getMessage());

		byte[] utf16 = "A\u0100\0x".getBytes(UTF_16LE);
		// A width of 2 makes the reader look for a two-byte zero terminator, so reading stops
		// before "x".
		assertEquals("A\u0100", MySqlProtocolUtils.readNullTerminatedString(new ByteArrayPacketReader(utf16), UTF_16LE, 2));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PacketWriter w = new PacketWriter(out);
		// 300 is too large for one byte, so it is written as 0xFC plus 2 bytes; a null string is
		// written as the single byte 0xFB.
		MySqlProtocolUtils.writeLengthEncodedInt(w, 300);
		MySqlProtocolUtils.writeLengthEncodedString(w, null, UTF_8);
		MySqlProtocolUtils.writeStringCommand(w, "SELECT ?", UTF_8);
		// writeStringCommand writes the command byte 0x16 followed by the raw SQL text with no
		// length prefix.
		assertArrayEquals(bytes(0xFC, 0x2C, 0x01, 0xFB, 0x16, "SELECT ?"), out.toByteArray());
	}
}
