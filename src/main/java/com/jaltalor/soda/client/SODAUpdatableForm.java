/*
 * Contract for a form that has an identifier and can be refreshed.
 */
package com.jaltalor.soda.client;

import java.util.Vector;

public interface SODAUpdatableForm 
{
	public String getFormIdentifier();
	public void updateForm(int gotoFormIndex,Vector resetVariableRefs);


}
