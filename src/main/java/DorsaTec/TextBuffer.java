package DorsaTec;

import java.nio.charset.StandardCharsets;

/** A text buffer whose bytes are its characters taken one to one (ISO-8859-1). */
public class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public void clear() {
		text.setLength(0);
	}

	public byte[] getBytes() {
		return text.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	public int length() {
		return text.length();
	}

	public String getText() {
		return text.toString();
	}

	public void setText(String value) {
		clear();
		text.append(value);
	}

	public void append(String value) {
		text.append(value);
	}
}
