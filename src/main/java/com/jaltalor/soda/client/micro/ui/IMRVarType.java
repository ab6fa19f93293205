package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.ui.Container;

/**
 * If the objects, such as MicroVarItem, implement this interface, the object are able to add themselves to
 * a Micro Repeat
 *
 */
public interface IMRVarType
{

	/**
	 * Adds this object's items for the form into the given repeat container.
	 */
	public abstract void addToMR(MicroFormQuestion form, Container container);

}
