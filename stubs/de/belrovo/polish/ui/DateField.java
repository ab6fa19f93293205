// Stand-in for the missing de.belrovo.polish framework: a date field (the client's only subclass is never shown).
package de.belrovo.polish.ui;

public class DateField extends Item {
	int inputMode;

	public DateField(String label, int inputMode) {
		this(label, inputMode, null);
	}

	public DateField(String label, int inputMode, Style style) {
		super(label, style);
		this.inputMode = inputMode;
	}
}
