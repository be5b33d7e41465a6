package DorsaTec;

public final class StringUtils {
	private StringUtils() {
	}

	/** The pattern with {0}, {1}, ... replaced by args; the rest stands as written, quotes too. */
	public static String format(String pattern, Object[] args) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i) : -1;
			int index = close > i + 1 ? toInt(pattern.substring(i + 1, close), -1) : -1;
			if (index >= 0 && args != null && index < args.length) {
				text.append(args[index]);
				i = close;
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}

	/** Compares ignoring case; two nulls are equal. */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The trimmed text as an int, or def when it is null or not a number. */
	public static int toInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static float toFloat(String s, float def) {
		try {
			return s == null ? def : Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double toDouble(String s, double def) {
		try {
			return s == null ? def : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** True for null or "". */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/** The UTF-8 bytes of the text. */
	public static byte[] toBytes(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The text of UTF-8 bytes. */
	public static String toText(byte[] b) {
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Splits at each sep; trim trims the parts and dropEmpty leaves out empty ones. */
	public static String[] split(String s, String sep, boolean trim, boolean dropEmpty) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		for (String part : s.split(java.util.regex.Pattern.quote(sep), -1)) {
			if (trim)
				part = part.trim();
			if (!dropEmpty || !part.isEmpty())
				parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	/** The unsigned little-endian number in len bytes of b from off. */
	public static long readUInt(byte[] b, int off, int len) {
		long v = 0;
		for (int i = len - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	/** Writes v into len bytes of b from off, little-endian. */
	public static void writeUInt(long v, byte[] b, int off, int len) {
		for (int i = 0; i < len; i++, v >>>= 8)
			b[off + i] = (byte) v;
	}

	/** A 16-byte GUID as "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx"; the first three groups are stored little-endian. */
	public static String formatGuid(byte[] g) {
		if (g.length != 16)
			throw new IllegalArgumentException("A GUID has 16 bytes, not " + g.length + ".");
		return String.format("%08x-%04x-%04x-", readUInt(g, 0, 4), readUInt(g, 4, 2), readUInt(g, 6, 2))
				+ java.util.HexFormat.of().formatHex(g, 8, 10) + "-" + java.util.HexFormat.of().formatHex(g, 10, 16);
	}

	/** The 16 bytes of a GUID in formatGuid's form, braces allowed. */
	public static byte[] parseGuid(String s) {
		String hex = s.trim().replaceAll("^\\{|\\}$", "");
		if (!hex.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"))
			throw new IllegalArgumentException("Not a GUID: " + s);
		byte[] g = new byte[16];
		writeUInt(Long.parseLong(hex.substring(0, 8), 16), g, 0, 4);
		writeUInt(Long.parseLong(hex.substring(9, 13), 16), g, 4, 2);
		writeUInt(Long.parseLong(hex.substring(14, 18), 16), g, 6, 2);
		byte[] rest = java.util.HexFormat.of().parseHex(hex.substring(19, 23) + hex.substring(24));
		System.arraycopy(rest, 0, g, 8, 8);
		return g;
	}

	public static boolean isNull(String s) {
		return s == null;
	}

	/** The message of an exception, or its class name when it has none. */
	public static String errorMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
	}

	/** The name a formatter or function is called by in expressions. */
	public static String getName(Object function) {
		return Formatters.nameOf(function);
	}

	public static String getFunctionName(Object function) {
		return getName(function);
	}

	public static String getFormatterName(Object function) {
		return getName(function);
	}

	public static boolean exists(String path) {
		return new java.io.File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return new java.io.File(path).isDirectory();
	}

	public static double parseDouble(String s, double dflt) {
		return toDouble(s, dflt);
	}

	/** Integral values print without a fraction: 4.0 gives "4", 2.5 gives "2.5". */
	public static String formatNumber(double d) {
		if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
			return Long.toString((long)d);
		return Double.toString(d);
	}

	public static String toText(int i) {
		return Integer.toString(i);
	}

	/**
	 * Reads a date. With inputFormat (a java.time pattern such as "dd/MM/yyyy") the fields the
	 * pattern leaves out come from dflt; without it the form is detected, epoch milliseconds included.
	 */
	public static DateTime parseDate(String value, DateTime dflt, String inputFormat) throws ProcessingException {
		if (isNullOrEmpty(value))
			throw new ProcessingException("parseDate", "The date is empty.");
		if (isNullOrEmpty(inputFormat))
			return DateTime.parse(value, false, false);
		try {
			java.time.temporal.TemporalAccessor t = java.time.format.DateTimeFormatter.ofPattern(inputFormat).parse(value.trim());
			java.time.temporal.ChronoField[] fields = { java.time.temporal.ChronoField.YEAR, java.time.temporal.ChronoField.MONTH_OF_YEAR,
					java.time.temporal.ChronoField.DAY_OF_MONTH, java.time.temporal.ChronoField.HOUR_OF_DAY,
					java.time.temporal.ChronoField.MINUTE_OF_HOUR, java.time.temporal.ChronoField.SECOND_OF_MINUTE };
			int[] dv = { dflt.getYear(), dflt.getMonth(), dflt.getDay(), 0, 0, 0 };
			int[] v = new int[6];
			for (int i = 0; i < 6; i++)
				v[i] = t.isSupported(fields[i]) ? t.get(fields[i]) : dv[i];
			java.time.LocalDateTime dt = java.time.LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
			return new DateTime(java.util.Date.from(dt.atZone(java.time.ZoneId.systemDefault()).toInstant()));
		} catch (RuntimeException e) {
			throw new ProcessingException("parseDate", "The date '" + value + "' does not match the format '" + inputFormat + "'.");
		}
	}

	/** Escapes text for XML or HTML content and attribute values. */
	public static String htmlEncode(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean hasText(String s) {
		return !isNullOrEmpty(s);
	}

	/** The current UTC time in RFC 3339 form, such as 2024-05-01T12:00:00Z. */
	public static String formatCurrentDate() {
		return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
	}

	/** Form encoding (UTF-8, a space becomes '+'); null encodes as "". */
	public static String urlEncode(String s) {
		return s == null ? "" : java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The exception's text, as ExceptionMessages.of gives it. */
	public static String getErrorMessage(Throwable e) {
		return ExceptionMessages.of(e);
	}

	public static String exceptionMessage(Exception e) {
		return isNullOrEmpty(e.getMessage()) ? e.getClass().getName() : e.getMessage();
	}

	/** Splits on the literal separator; pieces are trimmed when trim is set. */
	public static String[] split(String s, boolean trim, String separator) {
		return split(s, separator, trim, false);
	}

	/** Splits on the character; pieces are trimmed when trim is set. */
	public static String[] splitOnChar(String s, boolean trim, char separator) {
		return split(s, String.valueOf(separator), trim, false);
	}

	/** Splits a comma list, "[1,2]" or "1,2"; an empty text gives no values. */
	public static String[] splitValues(String s, boolean trim) {
		String t = s.trim();
		if (t.startsWith("[") && t.endsWith("]"))
			t = t.substring(1, t.length() - 1);
		return t.trim().isEmpty() ? new String[0] : split(t, trim, ",");
	}

	/** Keeps letters, digits and '_'; any other character becomes '_'. */
	public static String toSimpleName(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
			sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		return sb.toString();
	}

	/** Splits on the character; pieces are kept as they are. */
	public static String[] split(String s, char separator) {
		return split(s, String.valueOf(separator), false, false);
	}

	/** Escapes the XML special characters &, <, >, " and '. */
	public static String escape(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Escapes text for an XML attribute value; null gives "". */
	public static String escapeAttr(String s) {
		return escape(s).replace("\r", "&#13;").replace("\n", "&#10;").replace("\t", "&#9;");
	}

	/** The path of name under dir; a null or empty dir gives name. */
	public static String combinePath(String dir, String name) {
		if (isNullOrEmpty(dir))
			return name;
		return new java.io.File(dir, name).getPath();
	}

	/** The exception's class, message and stack as text. */
	public static String stackTraceOf(Exception e) {
		java.io.StringWriter w = new java.io.StringWriter();
		e.printStackTrace(new java.io.PrintWriter(w));
		return w.toString();
	}

	/** Splits on the literal separator; pieces are kept as they are. */
	public static String[] split(String s, String separator) {
		return split(s, separator, false, false);
	}

	/**
	 * Reads true/false, yes/no, on/off and 1/0, ignoring case; null or empty text gives dflt and
	 * any other text throws.
	 */
	public static boolean toBoolean(String s, boolean dflt) throws ApiException {
		if (isNullOrEmpty(s))
			return dflt;
		String t = s.trim().toLowerCase();
		if (t.equals("true") || t.equals("yes") || t.equals("on") || t.equals("1"))
			return true;
		if (t.equals("false") || t.equals("no") || t.equals("off") || t.equals("0"))
			return false;
		throw new ApiException("The value '" + s + "' is not a boolean.");
	}

	/** The text without leading and trailing white space; null stays null. */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/** The pieces of s between any of the delimiter characters, empty pieces dropped. */
	public static String[] tokenize(String s, String delims) {
		java.util.StringTokenizer t = new java.util.StringTokenizer(s, delims);
		String[] pieces = new String[t.countTokens()];
		for (int i = 0; i < pieces.length; i++)
			pieces[i] = t.nextToken();
		return pieces;
	}

	/** The trimmed text as an int; other text throws NumberFormatException. */
	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	/** Whether the trimmed text is a decimal number, such as 12, -3 or 4.5. */
	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/** The name of a result column for an output name: trimmed, without a trailing '#'. */
	public static String toColumnName(String s) {
		String t = s == null ? "" : s.trim();
		return t.endsWith("#") ? t.substring(0, t.length() - 1) : t;
	}

	/** The whole text of a UTF-8 file. */
	public static String readFileText(String path) throws ProcessingException {
		try {
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new ProcessingException("ReadFile", "Unable to read the file " + path + ": " + exceptionMessage(e));
		}
	}

	/** Whether s matches the pattern in any case; '*' in the pattern stands for any text. */
	public static boolean matches(String s, String pattern) {
		if (s == null || pattern == null)
			return s == pattern;
		StringBuilder regex = new StringBuilder();
		for (String part : pattern.split("\\*", -1)) {
			if (regex.length() > 0 || pattern.startsWith("*"))
				regex.append(".*");
			regex.append(java.util.regex.Pattern.quote(part));
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(s).matches();
	}

	/** The suffix of the i-th value of a repeated name: "1", "2", ... */
	public static String formatIndex(int i) {
		return String.valueOf(i);
	}

	/** true for "true", "yes", "y" or "1", false for other text, def when s is empty. */
	public static boolean parseBoolean(String s, boolean def) {
		if (isNullOrEmpty(s) || s.trim().isEmpty())
			return def;
		String t = s.trim().toLowerCase();
		return t.equals("true") || t.equals("yes") || t.equals("y") || t.equals("1");
	}

	/** The trimmed text as an int, or def when it is not one. */
	public static int parseInt(String s, int def) {
		return toInt(s, def);
	}

	/** Splits on the character; pieces are trimmed when trim is set. */
	public static String[] splitTrimmed(String s, boolean trim, char separator) {
		return split(s, String.valueOf(separator), trim, false);
	}

	/** The folder part of a path, or null. */
	public static String getDirectoryName(String path) {
		return isNullOrEmpty(path) ? null : new java.io.File(path).getParent();
	}

	/** The paths of the files in dir whose names match the pattern ('*' for any text). */
	public static String[] listFiles(String dir, String pattern) {
		java.io.File[] files = new java.io.File(dir).listFiles();
		java.util.List<String> found = new java.util.ArrayList<String>();
		if (files != null)
			for (java.io.File f : files)
				if (f.isFile() && matches(f.getName(), pattern))
					found.add(f.getPath());
		return found.toArray(new String[0]);
	}

	public static boolean directoryExists(String path) {
		return !isNullOrEmpty(path) && new java.io.File(path).isDirectory();
	}

	public static boolean fileExists(String path) {
		return !isNullOrEmpty(path) && new java.io.File(path).isFile();
	}

	/** The exception's kind and message. */
	public static String describe(Throwable e) {
		return e == null ? "" : e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	/** The script file of a table: its name without catalog and schema, with ".rsd" when it has no extension. */
	public static String qualifyName(HttpRequest context, String name) {
		String bare = new QualifiedName(name).getName();
		return bare.indexOf('.') >= 0 ? bare : bare + ".rsd";
	}

	/** A table's name without catalog, schema and file extension. */
	public static String unqualifyName(HttpRequest context, String name) {
		String bare = new QualifiedName(name).getName();
		int dot = bare.lastIndexOf('.');
		return dot > 0 ? bare.substring(0, dot) : bare;
	}
}
