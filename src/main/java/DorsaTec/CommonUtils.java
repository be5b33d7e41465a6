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
}
