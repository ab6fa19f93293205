/*
 * Base class for form items bound to one SODAVar. The constructor subscribes the item as an
 * observer of that variable, unless it is null. Subclasses must supply how an item is matched, the
 * input item and stopListener, while placement and event toggling default to no-ops.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.VarRefObserver;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ItemStateListener;

public abstract class MicroVarItem extends ClientContextAware 
	implements VarRefObserver, ItemCommandListener, ItemStateListener 
{

	protected SODAVar m_var;
	
	public MicroVarItem(ClientContext context, SODAVar var) {
		super(context);
		m_var = var;
		if (m_var != null) { m_var.addObserver(this); }
	}
	
	public SODAVar getVar()
	{
		return m_var;
	}
	
	public MicroClientGUI getMicroClientGUI()
	{
		// The casts throw ClassCastException if the context holds a GUI or device of another type.
		return (MicroClientGUI)getClientContext().getClientGUI();
	}
	
	public MicroClientDevice getMicroClientDevice()
	{
		return (MicroClientDevice)getClientContext().getClientDevice();
	}
	
	public void addToSection(MicroFormQuestion form,SectionBuilder builder){ }

	public void append(MicroFormQuestion form){ }
	
	/**
	 * Lets callers tell whether a given UI item belongs to this variable.
	 */
	public abstract boolean isVarItem(Item item);
	
	public abstract Item getInputItem();
	
	public void enableEvent(){}
	
	public void disableEvent(){}

	
	public abstract void stopListener();
}
