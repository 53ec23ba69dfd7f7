package org.cmdline.strings;

/**
 * Wildcard matching: '*' matches any run of characters, '?' any one
 * character, every other character itself.
 */
public class PatternMatcher
{
	public static boolean match(String pattern, String text) {
		return(match(pattern, 0, text, 0));
	}

	private static boolean match(String pattern, int p, String text, int t) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);

			if (c == '*') {
				for (int i = t; i <= text.length(); i++)
					if (match(pattern, p + 1, text, i))
						return(true);
				return(false);
			}
			if (t >= text.length() || (c != '?' && c != text.charAt(t)))
				return(false);
			p++;
			t++;
		}
		return(t == text.length());
	}
}
