package DorsaTec;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array, with searches over byte arrays.
 */
public class ByteArrayBuilder {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void append(byte[] data, int off, int len) {
		bytes.write(data, off, len);
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	/** True if len bytes of a from aOff equal those of b from bOff; false if either is too short. */
	public static boolean regionMatches(byte[] a, int aOff, byte[] b, int bOff, int len) {
		if (aOff < 0 || bOff < 0 || aOff + len > a.length || bOff + len > b.length)
			return false;
		for (int i = 0; i < len; i++)
			if (a[aOff + i] != b[bOff + i])
				return false;
		return true;
	}

	/** The first position of needle in hay, or -1. */
	public static int indexOf(byte[] hay, byte[] needle) {
		for (int i = 0; i + needle.length <= hay.length; i++)
			if (regionMatches(hay, i, needle, 0, needle.length))
				return i;
		return -1;
	}
}
