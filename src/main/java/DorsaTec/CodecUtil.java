package DorsaTec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class CodecUtil {
	private CodecUtil() {
	}

	/** UTF-8 bytes of the text. */
	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Text with one character for each byte (ISO-8859-1). */
	public static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** Base64 of the bytes; with lineBreaks, lines of 76 characters separated by CRLF. */
	public static byte[] toBase64(byte[] bytes, boolean lineBreaks) {
		return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(bytes);
	}
}
