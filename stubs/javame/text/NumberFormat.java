// Stand-in for the missing javame.text library: number formatting, handed on to java.text.
package javame.text;

public class NumberFormat {
	private final java.text.NumberFormat m_format;

	NumberFormat(java.text.NumberFormat format) {
		m_format = format;
	}

	public static NumberFormat getNumberInstance() {
		return new NumberFormat(java.text.NumberFormat.getNumberInstance());
	}

	public static NumberFormat getIntegerInstance() {
		return new NumberFormat(java.text.NumberFormat.getIntegerInstance());
	}

	public String format(double number) {
		return m_format.format(number);
	}
}
