package DorsaTec;

public final class TextUtil {
	private TextUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return StringUtils.isNullOrEmpty(s);
	}
}
