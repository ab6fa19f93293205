// Stand-in for the missing de.belrovo.polish framework: a command of a screen or item, compared by identity.
package de.belrovo.polish.ui;

public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int ITEM = 8;

	/** True keeps the command out of the Android options menu. */
	public boolean DoNotShowOnMenu;
	private String label;
	private int commandType;
	private int priority;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}
}
