/*
 * A ByteArrayOutputStream with appendByte and appendBytes names for its writes.
 */
package DorsaTec;

import java.io.ByteArrayOutputStream;

public class ByteBuilder extends ByteArrayOutputStream {
	public void appendByte(int b) {
		write(b);
	}

	public void appendBytes(byte[] b) {
		writeBytes(b);
	}
}
