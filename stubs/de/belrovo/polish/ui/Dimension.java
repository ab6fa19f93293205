// Stand-in for the missing de.belrovo.polish framework: a size value of a style, in pixels or percent.
package de.belrovo.polish.ui;

public class Dimension {
	int value;
	boolean percent;

	public Dimension(int value) {
		this(value, false);
	}

	public Dimension(int value, boolean percent) {
		this.value = value;
		this.percent = percent;
	}
}
