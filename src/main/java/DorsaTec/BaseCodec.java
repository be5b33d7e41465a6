package DorsaTec;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A BER element that decodes as its bytes arrive. decode is given all bytes received so far, from
 * the same offset each time, and is called again until complete is set. On its own it keeps the
 * element's content octets; subclasses read the content in decodeContent.
 */
public class BaseCodec {
	static final int BAD_FRAME = 225;
	/** What readInt answers for an INTEGER whose bytes have not all arrived. */
	static final int NOT_ARRIVED = -2;

	protected int tag;
	boolean complete;
	private boolean present;
	byte[] content;
	private int contentStart = -1;
	private int contentEnd;

	public void setContextTag(int number) {
		tag = 0xa0 | number;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public void encode(CodecBuffer out) throws CodecException {
		if (content == null)
			throw new CodecException(BAD_FRAME, String.format("No content to encode for tag 0x%02x.", tag));
		out.write(AsnStream.header(tag, content.length));
		out.write(content);
	}

	/** Returns the offset reached: the end of the element once complete, else where decoding stopped. */
	public int decode(byte[] ab, int offset) {
		if (complete)
			return contentEnd;
		if (contentStart < 0) {
			int[] h = readTagLength(ab, offset);
			if (h == null)
				return offset;
			if (h[0] != tag)
				throw new CodecException(BAD_FRAME, String.format("Expected tag 0x%02x, found 0x%02x.", tag, h[0]));
			contentStart = h[2];
			contentEnd = h[2] + h[1];
		}
		return decodeContent(ab, contentStart);
	}

	protected int decodeContent(byte[] ab, int offset) {
		if (ab.length < contentEnd)
			return offset;
		content = Arrays.copyOfRange(ab, offset, contentEnd);
		return finishDecode(ab, contentEnd);
	}

	/** Marks the element decoded; offset, where its parts ended, must be the element's end. */
	protected int finishDecode(byte[] ab, int offset) {
		if (offset != contentEnd)
			throw new CodecException(BAD_FRAME, "The element's parts end at " + offset + ", the element at " + contentEnd + ".");
		complete = true;
		return contentEnd;
	}

	/**
	 * The value of the INTEGER at offset, or of the first element inside a constructed one; -1 when
	 * there is no such INTEGER, NOT_ARRIVED when its bytes have not all arrived.
	 */
	protected int readInt(byte[] ab, int offset) {
		int[] h = readTagLength(ab, offset);
		while (h != null && (h[0] & 0x20) != 0 && h[1] > 0)
			h = readTagLength(ab, h[2]);
		if (h == null)
			return NOT_ARRIVED;
		if (h[0] != 0x02 || h[1] == 0 || h[1] > 4)
			return -1;
		if (h[2] + h[1] > ab.length)
			return NOT_ARRIVED;
		return new BigInteger(Arrays.copyOfRange(ab, h[2], h[2] + h[1])).intValue();
	}

	/** {tag, content length, content offset} of the element at offset, or null if its header is incomplete. */
	static int[] readTagLength(byte[] ab, int offset) {
		if (offset + 2 > ab.length)
			return null;
		int t = ab[offset] & 0xff;
		int len = ab[offset + 1] & 0xff;
		int p = offset + 2;
		if ((t & 0x1f) == 0x1f || len == 0x80 || len > 0x84)
			throw new CodecException(BAD_FRAME, "Unsupported tag or length form at offset " + offset + ".");
		if (len > 0x80) {
			int n = len - 0x80;
			if (p + n > ab.length)
				return null;
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (ab[p++] & 0xff);
			if (len < 0)
				throw new CodecException(BAD_FRAME, "Element too long at offset " + offset + ".");
		}
		return new int[] { t, len, p };
	}
}
