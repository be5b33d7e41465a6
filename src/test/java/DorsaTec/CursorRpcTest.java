/*
 * Builds TDS RPC request bodies by hand and exchanges them with a started server over one socket:
 * procedure 2 opens a cursor on a query against dual, 7 fetches from it and 9 closes it. rpc
 * encodes the parameters, returnValue reads the cursor handle out of the open reply, and indexOf
 * finds byte runs such as UTF-16LE messages in each reply.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** Server cursors driven by the RPCs a client sends: open, fetch, close. */
class CursorRpcTest {
	/**
	 * Little-endian: 0xFFFF and the procedure number, then a zero word; each parameter starts with
	 * an empty name and a status byte that is 1 only for a null. Strings go as type 0xE7 with
	 * maximum 8000, the default collation and a UTF-16LE byte count; any other value is cast to
	 * Integer and sent as type 0x26 with length 4, or with value length 0 when null.
	 */
	static byte[] rpc(int procedure, Object... params) {
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0xFFFF).putShort((short) procedure).putShort((short) 0);
		for (Object p : params) {
			b.put((byte) 0);
			if (p instanceof String) {
				byte[] text = ((String) p).getBytes(StandardCharsets.UTF_16LE);
				b.put((byte) 0).put((byte) 0xE7).putShort((short) 8000).put(TypeContext.DEFAULT_COLLATION).putShort((short) text.length).put(text);
			} else {
				b.put((byte) (p == null ? 1 : 0)).put((byte) 0x26).put((byte) 4);
				if (p == null) {
					b.put((byte) 0);
				} else {
					b.put((byte) 4).putInt((Integer) p);
				}
			}
		}
		byte[] out = new byte[b.position()];
		b.flip().get(out);
		return out;
	}

	/** The int value of the RETURNVALUE with the given ordinal. */
	static int returnValue(byte[] reply, int ordinal) {
		// Looks for 0xAC, the ordinal and two zero bytes, then reads the little-endian int that
		// starts 12 bytes after the 0xAC.
		for (int i = 0; i + 3 < reply.length; i++) {
			if ((reply[i] & 0xff) == 0xAC && reply[i + 1] == ordinal && reply[i + 2] == 0 && reply[i + 3] == 0) {
				return ByteBuffer.wrap(reply, i + 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			}
		}
		throw new AssertionError("no return value " + ordinal);
	}

	static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	void openFetchAndCloseACursor() throws Exception {
		int port = TdsServerTest.startServer("IncludeDualTable=true");
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// A 94-byte zeroed packet of type 0x10 goes first; every RPC after it is sent as type
			// 0x03.
			SqlOverTdsTest.exchange(socket, 0x10, new byte[94]);
			byte[] open = SqlOverTdsTest.exchange(socket, 0x03, rpc(2, null, "SELECT 41 AS x FROM dual", 0x10000, 1, null));
			assertEquals(0x81, open[0] & 0xff);
			assertTrue(indexOf(open, "ROWSTAT".getBytes(StandardCharsets.UTF_16LE)) > 0);
			// TABNAME: three parts, catalog and schema empty, then the table.
			assertTrue(indexOf(open, new byte[] { (byte) 0xA4, 15, 0, 3, 0, 0, 0, 0, 4, 0, 'd', 0, 'u', 0, 'a', 0, 'l', 0 }) > 0);
			int cursor = returnValue(open, 0);
			assertEquals(1, returnValue(open, 2));
			byte[] fetch = SqlOverTdsTest.exchange(socket, 0x03, rpc(7, cursor, 1, 0, 1));
			// COLMETADATA with no columns, then ROW: x = 41 and ROWSTAT = 1.
			assertArrayEquals(new byte[] { (byte) 0x81, (byte) 0xFF, (byte) 0xFF, (byte) 0xD1, 4, 41, 0, 0, 0, 4, 1, 0, 0, 0 }, java.util.Arrays.copyOf(fetch, 14));
			byte[] close = SqlOverTdsTest.exchange(socket, 0x03, rpc(9, cursor));
			assertEquals(0x79, close[0] & 0xff);
			byte[] again = SqlOverTdsTest.exchange(socket, 0x03, rpc(7, cursor, 1, 0, 1));
			assertTrue(indexOf(again, "The cursor is not open.".getBytes(StandardCharsets.UTF_16LE)) > 0);
			byte[] other = SqlOverTdsTest.exchange(socket, 0x03, rpc(2, null, "SELECT 41 AS x FROM other.dbo.dual", 0x10000, 1, null));
			assertTrue(indexOf(other, "The database 'other' doesn't exist.".getBytes(StandardCharsets.UTF_16LE)) > 0);
		}
	}
}
