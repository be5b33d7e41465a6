package DorsaTec;

import java.util.Arrays;

/** A growable byte buffer. */
public class ByteStore {
	private byte[] data = new byte[0];

	/** Replaces the content with the first len bytes of src. */
	public void set(byte[] src, int len) {
		data = Arrays.copyOf(src, len);
	}

	public byte[] getBytes() {
		return data.clone();
	}

	public void append(byte[] bytes) {
		int old = data.length;
		data = Arrays.copyOf(data, old + bytes.length);
		System.arraycopy(bytes, 0, data, old, bytes.length);
	}

	public int length() {
		return data.length;
	}
}
