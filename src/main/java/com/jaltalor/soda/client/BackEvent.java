/*
 * Dispatches itself to ClientEngine.visit, so the engine's BackEvent overload handles it.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.client.events.FormEvent;

public class BackEvent extends FormEvent
{
	public BackEvent(FormEventListener listener)
	{
		super(listener);
	}

	public void visit(ClientEngine engine)
	{
		engine.visit(this);
	}
}
