/*
 * Form event asking the engine to move forward, carrying the listener given to FormEvent.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

public class NextEvent extends FormEvent {

	public NextEvent(FormEventListener listener) {
		super(listener);
	}

	/**
	 * @see com.jaltalor.soda.client.events.Event#visit(com.jaltalor.soda.client.ClientEngine)
	 */
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
