// Stand-in for the missing de.belrovo.polish framework: receives a screen's commands.
package de.belrovo.polish.ui;

public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
