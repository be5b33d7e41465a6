package DorsaTec;

import java.text.MessageFormat;

public final class StringUtils {
	private StringUtils() {
	}

	public static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
