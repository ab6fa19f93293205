package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;

/**
 * This event is raised whenever we want to open or create a response.
 */
public class OpenResponseEvent implements Event {

	private Task task;
	private Response response;
	
	/**
	 * Either value may be null; nothing is checked here.
	 */
	public OpenResponseEvent(Task task, Response response) {
		this.task = task;
		this.response = response;
	}

	public Task getTask() {
		return task;
	}
	
	public Response getResponse() {
		return response;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
