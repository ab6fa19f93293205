/*
 * Asks the engine to navigate to a form definition. The listener is stored as a plain
 * FormEventListener and cast back when read, and it also reports a navigation direction.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.common.project.FormDef;

/**
 * This event is raised whenever we want to navigate to a new form.
 * 
 */
public class GotoFormEvent extends FormEvent {

	private FormDef formDef;

	public GotoFormEvent(FormDef formDef, GotoFormEventListener listener) {
		super(listener);
		this.formDef = formDef;
	}
	
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
	
	public GotoFormEventListener getGotoFormEventListener() {
		// The cast holds because the only constructor takes a GotoFormEventListener; a null
		// listener comes back as null.
		return (GotoFormEventListener) getEventListener();
	}
	
	public FormDef getFormDef() {
		return formDef;
	}
	
	public interface GotoFormEventListener extends FormEvent.FormEventListener {
		
		int getNavigationDirection();
	}
	
}
