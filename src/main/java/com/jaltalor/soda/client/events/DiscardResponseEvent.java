/*
 * Event carrying a close-action code, which the engine reads through getAction after visit
 * dispatches it.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

public class DiscardResponseEvent implements Event {

	private int action;

	public DiscardResponseEvent(int closeAction) {
		this.action = closeAction;
	}

	public int getAction() {
		return action;
	}
	
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
