/*
 * Callback that SODAVar.notifyObservers invokes, passing itself as the argument.
 */
package com.jaltalor.soda.client;

public interface VarRefObserver
{
	public void notify(SODAVar variable);
}
