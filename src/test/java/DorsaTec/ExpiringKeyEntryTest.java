/*
 * Checks that an entry with key bytes is valid, gives its key in Base64 (1, 2, 3 as AQID) and
 * matches equal bytes, while an empty key makes an entry invalid.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExpiringKeyEntryTest {
	@Test
	void validityAndBase64() {
		ExpiringKeyEntry entry = new ExpiringKeyEntry(new byte[] { 1, 2, 3 }, new byte[] { 9 });
		assertTrue(entry.isValid());
		assertEquals("AQID", entry.getKeyBase64());
		assertTrue(entry.matchesKey(new byte[] { 1, 2, 3 }));
		assertFalse(new ExpiringKeyEntry(new byte[0], null).isValid());
	}
}
