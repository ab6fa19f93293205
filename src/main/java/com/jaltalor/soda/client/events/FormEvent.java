/*
 * Base for form events, holding an optional listener the engine can call through onFinish. Each
 * subclass supplies its own visit.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

public abstract class FormEvent implements Event {

	private FormEventListener listener;

	public FormEvent() {
		// Stays null when no listener is given.
		listener = null;
	}
	
	public FormEvent(FormEventListener listener) {
		this.listener = listener;
	}
	
	public FormEventListener getEventListener() {
		return listener;
	}

	public abstract void visit(ClientEngine engine);
	
	public interface FormEventListener {
		void onFinish();
	}
	
}
