// Stand-in for the missing de.belrovo.polish framework: a slider value between a minimum and a maximum.
package de.belrovo.polish.ui;

public class Gauge extends Item {
	boolean interactive;
	int minValue;
	int maxValue;
	int value;
	boolean userAnswered;

	public Gauge(String label, boolean interactive, int minValue, int maxValue, int initialValue, Style style) {
		super(label, style);
		this.interactive = interactive;
		this.minValue = minValue;
		this.maxValue = maxValue;
		value = initialValue;
	}

	public int getValue() {
		return value;
	}

	/** Sets the value; notifies nobody. */
	public void setValue(int value) {
		this.value = value;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setUserAnswered(boolean answered) {
		userAnswered = answered;
	}
}
