// Stand-in for the missing javame.text library: a pattern number format, handed on to java.text.
package javame.text;

public class DecimalFormat extends NumberFormat {
	public DecimalFormat(String pattern) {
		super(new java.text.DecimalFormat(pattern));
	}
}
