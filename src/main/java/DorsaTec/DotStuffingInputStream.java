/*
 * Wraps an input stream and adds an extra '.' before every dot that starts a line, where a line
 * starts at the beginning of the stream or after '\n'. Bytes read from the base stream but not yet
 * returned stay in buf, and isStartOfLine carries over between calls, so a line start split across
 * reads is still seen.
 */
package DorsaTec;

import java.io.IOException;
import java.io.InputStream;

class DotStuffingInputStream extends InputStream {
    private byte[] buf = new byte[0];
    private int bufPos = 0;
    private int bufAvailable = 0;
    private boolean isStartOfLine = true;
    InputStream baseStream;

    DotStuffingInputStream(InputStream baseStream) {
        this.baseStream = baseStream;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];

        // Returns the byte as 0 to 255, so a 0xFF byte cannot be mistaken for the -1 end marker.
        int i = read(b, 0, 1);
        if (i == -1)
            return -1;
        else
            return (b[0] & 0xff);
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        // Unreturned bytes move to the front of a new buffer of the requested size and the rest is
        // filled from the base stream; at end of stream, -1 is returned only when nothing is left.
        if (length > bufAvailable) {
            // read more in
            byte[] newBuf = new byte[length];

            System.arraycopy(buf, bufPos, newBuf, 0, bufAvailable);
            buf = newBuf;

            int result = baseStream.read(buf, bufAvailable, length - bufAvailable);
            if (result == -1) {
                if (bufAvailable == 0)
                    return -1;
            } else
                bufAvailable += result;

            bufPos = 0;
        }

        int copyCount = 0;
        int bufEnd = bufPos + bufAvailable;

        while (copyCount < length && bufPos < bufEnd) {
            if (buf[bufPos] == '.' && isStartOfLine) {
                b[offset + copyCount++] = '.';
                isStartOfLine = false;
                continue;	// extra dot emitted; the original one is copied on the next pass
            }

            isStartOfLine = (buf[bufPos] == '\n');

            b[offset + copyCount++] = buf[bufPos++];
        }

        // An inserted dot takes an output slot, so bytes can remain for the next call: ".a" read
        // with length 2 gives "..", leaving "a" buffered.
        bufAvailable = bufEnd - bufPos;

        return copyCount;
    }

    @Override
    public void close() throws IOException {
        baseStream.close();
    }
}
