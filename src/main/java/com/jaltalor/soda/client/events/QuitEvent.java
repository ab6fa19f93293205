package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

/**
 * Whenever the client wishes to quit, it fires this event
 */
public class QuitEvent implements Event {

	/**
	 * Carries no data.
	 */
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

}
