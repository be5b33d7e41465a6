package DorsaTec;

import java.util.Arrays;

/**
 * A BER/DER buffer. Written to, it collects encoded elements and can wrap them in one outer
 * tag and length header; read from, it walks the elements between offset and offset + length,
 * and a nested stream covers the content of one constructed element.
 */
public class AsnStream {
	private byte[] buffer;
	private int offset;
	private int length;
	private int position;
	private int unusedBits;
	private int tag;
	private AsnStream parent;

	public AsnStream() {
		buffer = new byte[64];
	}

	public AsnStream(byte[] data) {
		this(data, 0, data.length);
	}

	public AsnStream(byte[] data, int offset, int length) {
		this.buffer = data;
		this.offset = offset;
		this.length = length;
		this.position = offset;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/** Unused bits in the last byte of the content (non-zero only for bit strings). */
	public int getUnusedBits() {
		return unusedBits;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/** Appends raw encoded bytes; unusedBits describes the last byte of what is now written. */
	public void append(byte[] data, int off, int len, int unusedBits) {
		ensure(len);
		System.arraycopy(data, off, buffer, offset + length, len);
		length += len;
		this.unusedBits = unusedBits;
	}

	/** Writes one element: tag, length and the given content. */
	public void writeElement(int tag, byte[] data, int off, int len) {
		byte[] header = header(tag, len);
		append(header, 0, header.length, 0);
		append(data, off, len, 0);
	}

	/** Puts a tag and length header in front of everything written so far. */
	public void wrap(int tag) {
		byte[] header = header(tag, length);
		byte[] result = new byte[header.length + length];
		System.arraycopy(header, 0, result, 0, header.length);
		System.arraycopy(buffer, offset, result, header.length, length);
		buffer = result;
		offset = 0;
		length = result.length;
		this.tag = tag;
	}

	public boolean atEnd() {
		return position >= offset + length;
	}

	/** Opens the next element; the returned stream reads its content and knows its tag. */
	public AsnStream readNested() throws AsnException {
		int[] tl = readHeader();
		AsnStream child = new AsnStream(buffer, tl[2], tl[1]);
		child.tag = tl[0];
		child.parent = this;
		return child;
	}

	/** Closes a stream opened by readNested: the parent goes on after the whole element, read or not. */
	public void endNested() throws AsnException {
		if (parent == null)
			throw new AsnException(AsnObject.BAD_DATA, "The stream is not a nested element.");
		parent.position = offset + length;
	}

	/** Reads the next element, which must carry the given tag, and returns its content. */
	public byte[] readElement(int expectedTag) throws AsnException {
		int[] tl = readHeader();
		if (tl[0] != expectedTag)
			throw new AsnException(AsnObject.UNEXPECTED_TAG, String.format("Expected tag 0x%02x, found 0x%02x.", expectedTag, tl[0]));
		position = tl[2] + tl[1];
		return Arrays.copyOfRange(buffer, tl[2], tl[2] + tl[1]);
	}

	/** Reads tag and length at the position: {tag, content length, content offset}. */
	private int[] readHeader() throws AsnException {
		int end = offset + length;
		int p = position;
		if (p + 2 > end)
			throw new AsnException(AsnObject.BAD_DATA, "Unexpected end of data.");
		int t = buffer[p++] & 0xff;
		if ((t & 0x1f) == 0x1f)
			throw new AsnException(AsnObject.BAD_DATA, "Multi-byte tags are not supported.");
		int len = buffer[p++] & 0xff;
		if (len == 0x80 || len > 0x84)
			throw new AsnException(AsnObject.BAD_DATA, "Unsupported length form.");
		if (len > 0x80) {
			int n = len - 0x80;
			if (p + n > end)
				throw new AsnException(AsnObject.BAD_DATA, "Unexpected end of data.");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (buffer[p++] & 0xff);
		}
		if (len < 0 || len > end - p)
			throw new AsnException(AsnObject.BAD_DATA, "Element length " + len + " runs past the data.");
		return new int[] { t, len, p };
	}

	static byte[] header(int tag, int len) {
		if (len < 0x80)
			return new byte[] { (byte) tag, (byte) len };
		int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
		byte[] h = new byte[2 + n];
		h[0] = (byte) tag;
		h[1] = (byte) (0x80 | n);
		for (int i = 0; i < n; i++)
			h[2 + i] = (byte) (len >>> (8 * (n - 1 - i)));
		return h;
	}

	private void ensure(int extra) {
		if (offset + length + extra > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, offset + length + extra));
	}
}
