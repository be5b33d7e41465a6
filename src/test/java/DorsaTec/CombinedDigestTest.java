/*
 * Feeds "abc" to CombinedDigest in pieces taken at offsets into "xabc", through both update and
 * process, and expects the MD5 digest followed by the SHA-1 digest. Feeding the same bytes again
 * after HashUtil.finish gives the same 36 bytes, and a null array throws NullArgumentException.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CombinedDigestTest {
	@Test
	void md5ThenSha1() throws Exception {
		// MD5 and SHA-1 of "abc" (RFC 1321, FIPS 180), 36 bytes in all.
		String abc = "900150983cd24fb0d6963f7d28e17f72" + "a9993e364706816aba3e25717850c26c9cd0d89d";
		CombinedDigest d = new CombinedDigest();
		byte[] data = "xabc".getBytes();
		d.update(data, 1, 2);
		d.process(data, 3, 1, data, 3);
		assertEquals(abc, HexFormat.of().formatHex(HashUtil.finish(d)));
		d.update(data, 1, 3);
		assertEquals(abc, HexFormat.of().formatHex(HashUtil.finish(d)));
		assertThrows(NullArgumentException.class, () -> d.update(null, 0, 0));
	}
}
