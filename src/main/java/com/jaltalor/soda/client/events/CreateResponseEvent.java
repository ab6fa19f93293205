/*
 * Form event carrying the task a response was created for, plus an optional listener held by
 * FormEvent. visit dispatches to the engine overload for this type.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.common.Task;

/**
 * Indicates when a create response task has been created
 */
public class CreateResponseEvent extends FormEvent {

	private Task task;

	/**
	 * Without a listener, the FormEvent default constructor leaves it null.
	 */
	public CreateResponseEvent(Task task) {
		this.task = task;
	}
	
	public CreateResponseEvent(Task task,FormEvent.FormEventListener listener) {
		super(listener);
		this.task = task;
	}

	public Task getTask() {
		return task;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
