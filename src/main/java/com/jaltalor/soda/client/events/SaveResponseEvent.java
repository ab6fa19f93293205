/*
 * Asks the engine to save, carrying a response state code, a close-action code and whether a
 * confirmation box is shown; the engine reads these after visit dispatches the event.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

public class SaveResponseEvent implements Event {

	private int state;

	private int action;

	private boolean showUserConfirmation;// shows the confirmation message box

	public SaveResponseEvent(int responseState, int closeAction, boolean showUserConfirmation) {
		this.state = responseState;
		this.action = closeAction;
		this.showUserConfirmation = showUserConfirmation;
	}

	public int getAction() {
		return action;
	}

	public boolean isShowUserConfirmation() {
		return showUserConfirmation;
	}

	public int getState() {
		return state;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
