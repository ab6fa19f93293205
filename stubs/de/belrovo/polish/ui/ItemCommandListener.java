// Stand-in for the missing de.belrovo.polish framework: receives an item's commands.
package de.belrovo.polish.ui;

public interface ItemCommandListener {
	void commandAction(Command c, Item item);
}
