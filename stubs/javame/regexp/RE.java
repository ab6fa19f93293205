// Stand-in for the missing javame.regexp library: a regular expression, handed on to java.util.regex.
package javame.regexp;

import java.util.regex.Pattern;

public class RE {
	private final Pattern m_pattern;

	public RE(String pattern) {
		m_pattern = Pattern.compile(pattern);
	}

	/** True if the pattern matches anywhere in s. */
	public boolean match(String s) {
		return m_pattern.matcher(s).find();
	}
}
