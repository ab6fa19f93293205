package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

/**
 * A typical visitor class used to traverse the event hierarchy. The
 * <code>ClientEngine</code> is passed to the visit method to process the
 * event.
 */
public interface Event {
	
	/**
	 * Each event calls back the engine overload for its own type.
	 */
	public void visit(ClientEngine engine);
	
}
