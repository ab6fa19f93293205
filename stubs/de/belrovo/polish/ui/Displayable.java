// Stand-in for the missing de.belrovo.polish framework: something Display can show, with its commands and CommandListener.
package de.belrovo.polish.ui;

import java.util.Vector;

public abstract class Displayable {
	Vector commands = new Vector();
	CommandListener commandListener;

	/** Adds the command once; adding it again changes nothing. */
	public void addCommand(Command cmd) {
		synchronized (commands) {
			if (!commands.contains(cmd)) {
				commands.addElement(cmd);
			}
		}
	}

	/** The commands in the order added, or null when there are none. */
	public Command[] getCommands() {
		synchronized (commands) {
			if (commands.isEmpty()) {
				return null;
			}
			Command[] a = new Command[commands.size()];
			commands.copyInto(a);
			return a;
		}
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}
}
