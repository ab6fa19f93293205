/*
 * Stores the ClientContext given at construction, with no setter to replace it, and returns it to
 * subclasses and callers.
 */
package com.jaltalor.soda.client;

public abstract class ClientContextAware
{
	private ClientContext m_context;

	public ClientContextAware(ClientContext context)
	{
		m_context = context;
	}

	public ClientContext getClientContext()
	{
		return m_context;
	}
}
