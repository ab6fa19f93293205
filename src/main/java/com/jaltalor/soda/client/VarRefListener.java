/*
 * Observer registration and broadcast contract that SODAVar implements.
 */
package com.jaltalor.soda.client;

public interface VarRefListener
{	
	public void addObserver(VarRefObserver observer);
	public void removeObserver(VarRefObserver observer);
	public void notifyObservers();
	
}
