package DorsaTec;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes source text: lines end in CRLF and start with the indent unit once per level. It tells
 * the line sink of each finished line (LINE) and the block sink of each block opened or closed
 * (BLOCK_OPEN, BLOCK_CLOSE), except while quiet is set.
 */
public class TextWriter {
	public static final int LINE = 1;
	public static final int BLOCK_OPEN = 2;
	public static final int BLOCK_CLOSE = 3;

	public boolean quiet;

	private final Sink lineSink;
	private final Sink blockSink;
	private final StringBuilder text = new StringBuilder();
	private final StringBuilder current = new StringBuilder();
	private String indentUnit = "    ";
	private boolean indentEnabled = true;
	private int level;
	private int blocks;

	public TextWriter(Sink lineSink, Sink blockSink) {
		this.lineSink = lineSink;
		this.blockSink = blockSink;
	}

	private void notify(Sink sink, int type, String param) {
		if (!quiet && sink != null)
			sink.notifyListener(type, param);
	}

	public void setIndentEnabled(boolean enabled) {
		indentEnabled = enabled;
	}

	/** Sets the indent unit; setting one turns indenting on. */
	public void setIndent(String unit) throws CodecException {
		if (unit == null)
			throw new CodecException(1, "The indent unit is null.");
		indentUnit = unit;
		indentEnabled = true;
	}

	public String getLineSeparator() {
		return "\r\n";
	}

	/** Writes text; the indent goes before the first character of each line. */
	public void write(String s) throws CodecException {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				String line = current.toString();
				if (line.endsWith("\r"))
					line = line.substring(0, line.length() - 1);
				text.append('\n');
				current.setLength(0);
				notify(lineSink, LINE, line.trim());
				continue;
			}
			if (current.length() == 0 && c != '\r' && indentEnabled) {
				for (int l = 0; l < level; l++)
					current.append(indentUnit);
				text.append(current);
			}
			current.append(c);
			text.append(c);
		}
	}

	/** Writes text as it is, without indent. */
	public void writeRaw(String s) throws CodecException {
		boolean was = indentEnabled;
		indentEnabled = false;
		try {
			write(s);
		} finally {
			indentEnabled = was;
		}
	}

	public void printLine(String s) throws CodecException {
		write(s);
		newLine();
	}

	public void newLine() throws CodecException {
		write(getLineSeparator());
	}

	public void indent() throws CodecException {
		level++;
	}

	public void unindent() throws CodecException {
		if (level == 0)
			throw new CodecException(2, "Unindent below the first column.");
		level--;
	}

	/** Escapes text for a double-quoted literal: backslash, quote, control characters. */
	public String escapeString(String s) throws CodecException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int)c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Writes a double-quoted literal. */
	public void writeString(String s) throws CodecException {
		write("\"" + escapeString(s) + "\"");
	}

	/** Writes the line "name = value;". */
	public void writeNamed(String name, String value) throws CodecException {
		printLine(name + " = " + value + ";");
	}

	/** Writes the line "namespace.name = value;". */
	public void writeQualified(String namespace, String name, String value) throws CodecException {
		writeNamed(namespace + "." + name, value);
	}

	/** Writes a declaration "type varname;" or "type varname = initvalue;". */
	public void writeStatement(String type, String varname, String initvalue) throws CodecException {
		printLine(type + " " + varname + (initvalue == null ? "" : " = " + initvalue) + ";");
	}

	/** Writes "text {" and indents until the block is closed by writeBlock or finish. */
	public void beginBlock(String text) throws CodecException {
		printLine(text + " {");
		indent();
		blocks++;
		notify(blockSink, BLOCK_OPEN, text);
	}

	/** Closes the innermost block with "}" followed by text (such as "else {" or ";"). */
	public void writeBlock(String text) throws CodecException {
		if (blocks == 0)
			throw new CodecException(3, "No block is open.");
		unindent();
		blocks--;
		printLine("}" + (text == null || text.isEmpty() ? "" : " " + text));
		notify(blockSink, BLOCK_CLOSE, text);
	}

	/** Writes the directive "#option type on|off", or "#option local ..." for the block alone. */
	public void writeOption(String type, boolean local, boolean value) throws CodecException {
		printLine("#option " + (local ? "local " : "") + type + (value ? " on" : " off"));
	}

	/** Ends the open line and closes every open block. */
	public void finish() throws CodecException {
		if (current.length() > 0)
			newLine();
		while (blocks > 0)
			writeBlock(null);
	}

	public String getText() {
		return text.toString();
	}

	/** The text of the line being written. */
	public String getCurrent() {
		return current.toString();
	}

	public byte[] toBytes() {
		return getText().getBytes(StandardCharsets.UTF_8);
	}

	public void writeTo(OutputStream out) throws CodecException {
		try {
			out.write(toBytes());
		} catch (IOException e) {
			throw new CodecException(4, "Cannot write the text: " + e.getMessage());
		}
	}
}
