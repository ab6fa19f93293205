/*
 * Two-method contract for items that can be disabled and enabled again.
 */
package com.jaltalor.soda.client.items;

public interface StateController 
{
	public void disable();
	public void enable();
}
