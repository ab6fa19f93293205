package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

/**
 * Raised by the client when it has timed out.
 */
public class TimeoutEvent implements Event {

	private int m_clientID;

	public TimeoutEvent(int clientID) {
		m_clientID = clientID;
	}

	public int getClientID() {
		return m_clientID;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
