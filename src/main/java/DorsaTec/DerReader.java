package DorsaTec;

import java.util.Arrays;

/**
 * Reads the INTEGERs of a DER RSA private key: PKCS#1 RSAPrivateKey, or the same wrapped in a
 * PKCS#8 PrivateKeyInfo.
 */
class DerReader {
	private final byte[] data;
	private int pos;
	private int end;

	DerReader(byte[] der) {
		data = der;
		end = der.length;
		enterSequence();
	}

	/** Reads the version; for PKCS#8 it also steps into the wrapped RSAPrivateKey and reads its version. */
	void readVersion() {
		readBytes();
		if (pos < end && data[pos] == 0x30) {
			int skip = readHeader(0x30);
			pos += skip;
			int len = readHeader(0x04);
			end = pos + len;
			enterSequence();
			readBytes();
		}
	}

	/** The content octets of the next INTEGER. */
	byte[] readBytes() {
		int len = readHeader(0x02);
		pos += len;
		return Arrays.copyOfRange(data, pos - len, pos);
	}

	private void enterSequence() {
		int len = readHeader(0x30);
		end = pos + len;
	}

	private int readHeader(int tag) {
		if (pos + 2 > end || (data[pos] & 0xFF) != tag)
			throw new CodecException(280, "Expected DER tag " + tag + " at offset " + pos + ".");
		int len = data[pos + 1] & 0xFF;
		pos += 2;
		if (len > 0x80 && len <= 0x84) {
			int count = len - 0x80;
			len = 0;
			for (int i = 0; i < count; i++) {
				if (pos >= end)
					throw new CodecException(280, "Truncated DER length.");
				len = (len << 8) | (data[pos++] & 0xFF);
			}
		} else if (len >= 0x80) {
			throw new CodecException(280, "Unsupported DER length.");
		}
		if (len < 0 || len > end - pos)
			throw new CodecException(280, "DER element runs past its end.");
		return len;
	}
}
