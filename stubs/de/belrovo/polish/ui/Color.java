// Stand-in for the missing de.belrovo.polish framework: a colour value of a style.
package de.belrovo.polish.ui;

public class Color {
	private int color;

	public Color(int color) {
		this.color = color;
	}

	/** The flag (a colour taken from the device) is not used headless. */
	public Color(int color, boolean isDynamic) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
