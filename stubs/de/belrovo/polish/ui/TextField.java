// Stand-in for the missing de.belrovo.polish framework: only the text field's clear command, which the client passes to its own text field.
package de.belrovo.polish.ui;

public class TextField {
	public static final Command CLEAR_CMD = new Command("Clear", Command.ITEM, 0);
}
