/*
 * Reads packet bytes from an array held in a ByteCursor, copying out each requested run and moving
 * the offset past it.
 */
package DorsaTec;

import java.io.IOException;
import java.util.Arrays;

/**
 * PacketReader over a byte array, read from its first byte.
 */
public class ByteArrayPacketReader extends PacketReader {
	private final ByteCursor cursor = new ByteCursor();

	public ByteArrayPacketReader(byte[] data) {
		cursor.data = data;
	}

	@Override
	public int remaining() {
		return cursor.data.length - cursor.offset;
	}

	@Override
	public byte[] readBytes(int count) throws IOException {
		checkAvailable(count, remaining());
		byte[] bytes = Arrays.copyOfRange(cursor.data, cursor.offset, cursor.offset + count);
		// The offset moves only after the copy, so remaining() shrinks by count.
		cursor.offset += count;
		return bytes;
	}
}
