package DorsaTec;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer for BaseCodec encoding.
 */
public class CodecBuffer {
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void write(byte[] data) {
		bytes.writeBytes(data);
	}

	/** Puts a tag and length header in front of everything written so far. */
	public void wrap(int tag) {
		byte[] content = bytes.toByteArray();
		bytes = new ByteArrayOutputStream();
		bytes.writeBytes(AsnStream.header(tag, content.length));
		bytes.writeBytes(content);
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
