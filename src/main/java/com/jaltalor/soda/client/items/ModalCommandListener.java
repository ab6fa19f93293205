/*
 * Callback contract taking a command and its displayable, returning a boolean result.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Displayable;

public interface ModalCommandListener {
	
	public boolean modalCommandAction(Command command, Displayable displayable);

}
