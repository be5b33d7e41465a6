/*
 * toString gives the record number, type and length, then each payload byte as two uppercase hex
 * digits, and gives the same text on a second call.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HexByteRecordTest {
	@Test
	void listsPayloadBytesInHex() {
		HexByteRecord rec = new HexByteRecord();
		rec.payload = new byte[] { 0x0a, (byte) 0xff };
		assertEquals("Record 21, type 3, length 6, 0A, FF", rec.toString());
		assertEquals("Record 21, type 3, length 6, 0A, FF", rec.toString());
	}
}
