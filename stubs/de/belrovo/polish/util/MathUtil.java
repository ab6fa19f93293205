/* Stand-in for the missing de.belrovo.polish framework: MathUtil.round. */
package de.belrovo.polish.util;

public class MathUtil {
	public static long round(double value) {
		return Math.round(value);
	}
}
