/*
 * Converts objectSid and objectGUID values between bytes and text through
 * DirectoryBinaryAttribute, one way with getEncodedValue and back with setDecodedValue and
 * getValue. Without a schema, bytes come out unchanged.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DirectoryBinaryAttributeTest {
	private static final DirectorySchema SCHEMA = new DirectorySchema(true, true);

	private static void assertBothWays(String name, String hex, String text) {
		byte[] bytes = HexFormat.of().parseHex(hex);
		DirectoryBinaryAttribute attr = new DirectoryBinaryAttribute(SCHEMA, name, bytes, 0);
		assertEquals(text, new String(attr.getEncodedValue()));
		attr.setDecodedValue(text.getBytes());
		assertArrayEquals(bytes, attr.getValue());
	}

	@Test
	void sidsConvertBothWays() {
		assertBothWays("objectSid", "010500000000000515000000dcf4dc3b833d2b46828ba62851040000",
				"S-1-5-21-1004336348-1177238915-682003330-1105");
		assertBothWays("objectSid", "01020000000000052000000020020000", "S-1-5-32-544");
		// The six authority bytes 01 00 00 00 00 00 are read big-endian as 2 to the 40th,
		// 1099511627776.
		assertBothWays("objectSid", "0101010000000000" + "00000000", "S-1-1099511627776-0");
	}

	@Test
	void guidsConvertBothWays() {
		// The first three groups are stored byte-reversed, so 33221100 becomes 00112233; the last
		// eight bytes keep their order.
		assertBothWays("objectGUID", "33221100554477668899aabbccddeeff", "00112233-4455-6677-8899-aabbccddeeff");
	}

	@Test
	void valuesPassUnchangedWithoutSchema() {
		byte[] bytes = { 1, 2, 0, 0 };
		assertArrayEquals(bytes, new DirectoryBinaryAttribute("objectSid", bytes, 0).getEncodedValue());
	}
}
