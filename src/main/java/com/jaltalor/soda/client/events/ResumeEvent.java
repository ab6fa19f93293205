/*
 * Holds one response; it does not implement Event, so it has no visit method.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.common.response.Response;

public class ResumeEvent {
	
	private Response response;

	public ResumeEvent(Response response) {
		this.response = response;
	}
	
	public Response getResponse() {
		return response;
	}

}
