/*
 * Tests that HuffmanTable builds prefix codes from its freq counts, caps their lengths and resets
 * on reuse. assertRoundTrip captures the written bits through the setOutput callback, least
 * significant bit first. It then decodes them against the table's lengths and codes arrays and
 * expects the original symbols with no bits left over.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class HuffmanTableTest {
	/** Writes the message through the table, then reads the bits back symbol by symbol. */
	private static void assertRoundTrip(HuffmanTable t, int[] message) {
		List<Boolean> bits = new ArrayList<>();
		// The callback receives a value and a bit count; bits are stored from bit 0 upward.
		t.setOutput((v, n) -> {
			for (int i = 0; i < n; i++)
				bits.add(((v >> i) & 1) != 0);
		});
		for (int s : message)
			t.writeSymbol(s);
		int pos = 0;
		for (int expected : message) {
			int v = 0, len = 0, found = -1;
			while (found < 0) {
				// Each new bit is placed at position len, matching the order in which they were
				// written.
				v |= (bits.get(pos++) ? 1 : 0) << len++;
				// Only symbols whose code length equals the bits read so far can match; with a
				// prefix code at most one does.
				for (int s = 0; s < t.lengths.length && found < 0; s++)
					if (t.lengths[s] == len && (t.codes[s] & ((1 << len) - 1)) == v)
						found = s;
			}
			assertEquals(expected, found);
		}
		// Every written bit must have been used by exactly the decoded symbols.
		assertEquals(bits.size(), pos);
	}

	@Test
	void codesDecodeBack() {
		HuffmanTable t = new HuffmanTable(6, 15);
		short[] f = { 5, 9, 12, 13, 16, 45 };
		System.arraycopy(f, 0, t.freq, 0, 6);
		t.buildCodes();
		// Counts 5 and 9 get 4 bits, 12, 13 and 16 get 3, and 45 gets 1; 1/2 + 3/8 + 2/16 = 1, so
		// the code is complete.
		assertArrayEquals(new byte[] { 4, 4, 3, 3, 3, 1 }, t.lengths);
		assertRoundTrip(t, new int[] { 5, 0, 1, 2, 3, 4, 5, 5 });
	}

	@Test
	void lengthsAreCappedAndStillComplete() {
		HuffmanTable t = new HuffmanTable(16, 7);
		// a runs through Fibonacci numbers 1, 1, 2, 3, 5 and so on; an unlimited Huffman tree for
		// these would be far deeper than 7.
		for (int i = 0, a = 1, b = 1; i < 16; i++, b = a + b, a = b - a)
			t.freq[i] = (short) a;
		t.buildCodes();
		int kraft = 0;
		for (byte l : t.lengths) {
			assertTrue(l >= 1 && l <= 7);
			// Each length l adds 2^(7-l); a total of exactly 2^7 = 128 means the capped code
			// neither overflows nor leaves gaps.
			kraft += 1 << (7 - l);
		}
		assertEquals(128, kraft);
		assertRoundTrip(t, new int[] { 0, 15, 7, 1, 14 });
	}

	@Test
	void reuseReplacesEarlierLengths() {
		HuffmanTable t = new HuffmanTable(4, 15);
		t.freq[0] = 1; t.freq[1] = 1; t.freq[2] = 2; t.freq[3] = 4;
		t.buildCodes();
		// Only symbol 3 is now used, so it gets one bit and the earlier lengths of the others must
		// drop to 0.
		t.freq[0] = 0; t.freq[1] = 0; t.freq[2] = 0; t.freq[3] = 3;
		t.buildCodes();
		assertArrayEquals(new byte[] { 0, 0, 0, 1 }, t.lengths);
		// The cast wraps 40000 to a negative short, yet the expected lengths give symbol 0 the
		// one-bit code; unused symbol 1 stays at 0.
		t.freq[0] = (short) 40000; t.freq[2] = 1;
		t.buildCodes();
		assertArrayEquals(new byte[] { 1, 0, 2, 2 }, t.lengths);
	}
}
