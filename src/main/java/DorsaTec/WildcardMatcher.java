package DorsaTec;

/**
 * Matches text against a pattern where '*' stands for any run of characters and '?' for one,
 * ignoring case.
 */
public final class WildcardMatcher {
	private WildcardMatcher() {
	}

	public static boolean matches(String text, String pattern) {
		if (pattern == null)
			return true;
		if (text == null)
			return false;
		String t = text.toLowerCase(), p = pattern.toLowerCase();
		int ti = 0, pi = 0, star = -1, mark = 0;
		while (ti < t.length()) {
			if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == t.charAt(ti))) {
				ti++;
				pi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = ti;
			} else if (star >= 0) {
				pi = star + 1;
				ti = ++mark;
			} else {
				return false;
			}
		}
		while (pi < p.length() && p.charAt(pi) == '*')
			pi++;
		return pi == p.length();
	}
}
