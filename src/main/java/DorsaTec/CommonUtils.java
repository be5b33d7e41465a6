package DorsaTec;

import java.io.File;
import java.nio.charset.StandardCharsets;

public final class CommonUtils {
	private CommonUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** True for a non-empty run of digits. */
	public static boolean isNumeric(String s) {
		return s != null && !s.isEmpty() && s.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	/** The input name of a column: characters other than letters, digits, '_', '-', '.' and ':' become '_'. */
	public static String toParameterName(String columnName) {
		return columnName.replaceAll("[^\\p{L}\\p{N}_.:-]", "_");
	}

	/** true for "true", "yes", "y" or "1", false for other text, def when s is empty. */
	public static boolean parseBoolean(String s, boolean def) {
		if (s == null || s.trim().isEmpty())
			return def;
		String v = s.trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("y") || v.equals("1");
	}

	/** A JSON string literal, quoted and escaped. */
	public static String quoteJson(String s) {
		return new com.google.gson.JsonPrimitive(s == null ? "" : s).toString();
	}

	public static String[] split(String s, String separator) {
		return StringUtils.split(s, separator, false, false);
	}
}
