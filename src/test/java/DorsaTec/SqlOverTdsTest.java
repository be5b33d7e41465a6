/*
 * Runs SQL against the TDS server over JDBC and over raw sockets. It covers functions in a select
 * list, the sysdatabases listing taken from the server settings, and the ENVCHANGE replies to
 * transaction commands. The exchange helper frames one client message as a single TDS packet and
 * joins reply packets until end-of-message, and WriteStatementTest reuses it. All tests share one
 * server, which start launches once.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlOverTdsTest {
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// The settings string: a quoted value keeps its ";", and the first of a name wins.
		port = TdsServerTest.startServer("Database=\"Hub;Spot\";Database=Other");
	}

	@Test
	void selectListEvaluatesFunctions() throws Exception {
		// The catalog asked for ("HubSpot") differs from the configured name, and the connection
		// still opens.
		try (Connection c = TdsServerTest.connect(port, "HubSpot"); Statement s = c.createStatement()) {
			ResultSet r = s.executeQuery("SELECT ENDSWITH('abc','c'), GETUTCDATE(), CURRENT_DATE, ENDSWITH('abc','B')");
			assertTrue(r.next());
			assertEquals(1, r.getInt(1));
			LocalDateTime utc = r.getTimestamp(2).toLocalDateTime();
			// GETUTCDATE is only checked to be within 60 seconds of the test's own UTC clock,
			// because an exact match would race.
			assertTrue(Duration.between(utc, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 60, utc.toString());
			// CURRENT_DATE comes back as a timestamp at local midnight of today.
			assertEquals(LocalDate.now().atStartOfDay(), r.getTimestamp(3).toLocalDateTime());
			assertEquals(0, r.getInt(4));
			// A NULL first argument to ENDSWITH is an error, not a NULL or 0 result.
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT ENDSWITH(NULL,'c')"));
			assertEquals("The parameter is not a valid value.", e.getMessage());
		}
	}

	@Test
	void sysdatabasesListsTheDatabase() throws Exception {
		try (Connection c = TdsServerTest.connect(port, "HubSpot"); Statement s = c.createStatement()) {
			ResultSet r = s.executeQuery("SELECT name FROM master.dbo.sysdatabases");
			// Exactly one row comes back, since the second next is false.
			assertTrue(r.next());
			assertEquals("Hub;Spot", r.getString("name"));
			assertFalse(r.next());
			// An unknown column is reported by name.
			assertEquals("Invalid column name 'size'.", assertThrows(SQLException.class, () -> s.executeQuery("SELECT name, size FROM master.dbo.sysdatabases")).getMessage());
			// Only the master.dbo path resolves, and master.sys is an unknown object.
			assertEquals("Invalid object name 'master.sys.sysdatabases'.", assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM master.sys.sysdatabases")).getMessage());
		}
	}

	/** BEGIN TRAN and COMMIT answer with the ENVCHANGE tokens that begin and commit a transaction. */
	@Test
	void transactionsSendTheirEnvChanges() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// Packet type 0x10 is a TDS login. The 94 zero bytes get a reply that is read and
			// ignored, and only then are batches accepted.
			exchange(socket, 0x10, new byte[94]);
			byte[] begin = exchange(socket, 0x01, "BEGIN TRAN".getBytes(StandardCharsets.UTF_16LE));
			// ENVCHANGE with length 11 and type 8 (begin transaction) carries a new value of 8
			// bytes, which is the transaction id.
			assertArrayEquals(new byte[] { (byte) 0xE3, 11, 0, 8, 8 }, Arrays.copyOf(begin, 5));
			byte[] id = Arrays.copyOfRange(begin, 5, 13);
			assertEquals(0x36, id[4]);
			// The old value is empty (length 0), and a DONE token (0xFD) follows right after.
			assertEquals(0, begin[13]);
			assertEquals((byte) 0xFD, begin[14]);
			byte[] commit = exchange(socket, 0x01, "COMMIT".getBytes(StandardCharsets.UTF_16LE));
			// Type 9 (commit) has an empty new value and gives back, as the old value, the same
			// 8-byte id that BEGIN returned.
			assertArrayEquals(new byte[] { (byte) 0xE3, 11, 0, 9, 0, 8 }, Arrays.copyOf(commit, 6));
			assertArrayEquals(id, Arrays.copyOfRange(commit, 6, 14));
			// IF @@TRANCOUNT > 0 ends an open transaction only.
			assertEquals((byte) 0xFD, exchange(socket, 0x01, "IF @@TRANCOUNT > 0 ROLLBACK TRAN".getBytes(StandardCharsets.UTF_16LE))[0]);
			exchange(socket, 0x01, "BEGIN TRAN".getBytes(StandardCharsets.UTF_16LE));
			byte[] rollback = exchange(socket, 0x01, "IF @@TRANCOUNT > 0 ROLLBACK TRAN".getBytes(StandardCharsets.UTF_16LE));
			// Type 10 is rollback. Here a transaction is open, so the conditional ROLLBACK does
			// produce the ENVCHANGE.
			assertArrayEquals(new byte[] { (byte) 0xE3, 11, 0, 10, 0, 8 }, Arrays.copyOf(rollback, 6));
		}
	}

	/** Sends one TDS message and returns the payload of the reply. */
	static byte[] exchange(Socket socket, int type, byte[] payload) throws Exception {
		OutputStream out = socket.getOutputStream();
		// The length includes the 8-byte header and is written big-endian in two bytes. For
		// example, "COMMIT" is 12 UTF-16LE bytes, giving 20.
		int length = payload.length + 8;
		// The status is 1 (end of message), the SPID is 0 and the packet id is 1, so the whole
		// payload goes in one packet.
		out.write(new byte[] { (byte) type, 1, (byte) (length >> 8), (byte) length, 0, 0, 1, 0 });
		out.write(payload);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
		byte[] header = new byte[8];
		// Each reply packet's body is its header length minus 8. Bodies are joined until a header
		// has status bit 1 set, which marks the last packet.
		do {
			in.readFully(header);
			byte[] body = new byte[((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8];
			in.readFully(body);
			reply.write(body);
		} while ((header[1] & 1) == 0);
		return reply.toByteArray();
	}
}
