/*
 * Builds one categorical grid row: a row header followed by an exclusive choice group with one
 * radio-image option per category item and no option text. append(form, container) builds the row,
 * and itemStateChanged turns the selected position back into a category value on m_var. Each
 * SODAItem records its position through setIndex while the row is built, and findItemByIndex uses
 * that record to map a selected index back to its item. enableEvent and disableEvent attach and
 * detach this row as the group's state listener.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Enumeration;

public class MicroGridCatRow extends MicroGridRow
{
	private ChoiceGroup m_choiceGroup;
	
	public MicroGridCatRow(ClientContext context, SODAVar var) 
	{
		super(context, var);
	}
	
	@Override
	public void append(MicroFormQuestion form) 
	{
		//Do nothing. This row is added through append(form, container)
		return;
	}	
	
	protected boolean isPopup()
	{
		// True only for display style 4.
		return m_var.getVariableRef().getDisplayStyle() == 4;
	}
	
	
	protected boolean isFiltered()
	{
		// True for display order 4 or 5.
		return m_var.getVariableRef().getDisplayOrder() == 4 || m_var.getVariableRef().getDisplayOrder() == 5;
	}	
		
	public boolean isVarItem(Item item)
	{
		return (item == m_choiceGroup);
	}

	public void notify(SODAVar var) 
	{
	}

	public void commandAction(Command c, Item item) 
	{
	}

	public void itemStateChanged(Item item) 
	{
		if (item == m_choiceGroup)
		{
			//Remove ourself from the observers
			m_var.removeObserver(this);
			int index = m_choiceGroup.getSelectedIndex();			
			try 
			{
				// The position maps back through the index stored in append. For example,
				// selecting the third option gives index 2, which is the item that received
				// setIndex(2).
				int value = m_var.getCategory().findItemByIndex(index).getValue();
				m_var.setValue(value, true);
			} 
			catch (IOException e) 
			{
				System.out.println("Error updating categorical variable " + e.getMessage());
			}
			
			m_var.addObserver(this);
		}
	}

	
	public void append(MicroFormQuestion form, Container container)
	{
		try
		{
			addRowHeader(form, container);
			
			// Group created before the first line that can fail, so the catch block usually finds
			// it non-null.
			m_choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivegridchoicerowStyle);
			enableEvent();
			m_choiceGroup.setItemCommandListener(form);
			
			
			int value = m_var.asInt();
			
			// A missing value becomes -1, so no option is preselected unless an item's value is
			// -1.
			if (m_var.getMissing() != 0)
				value = -1;
							
			Enumeration items = m_var.getCategory().getItems();
			ChoiceItem citem;
			
			m_choiceGroup.deleteAll();
			int index = 0;
			while (items.hasMoreElements()) 
			{
				SODAItem item = (SODAItem)items.nextElement();							
				// Options carry no text. Only the selected and unselected radio images are shown.
				citem = new ChoiceItem("", null, 1, StyleSheet.exclusivegridchoiceitemStyle);
				citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
				citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
				
				
				UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
				
				//Apply the default selection
				m_choiceGroup.setSelectedIndex(index, value == item.getValue());
				
				//Remember the item's position in the choice group
				item.setIndex(index);
							
				index++;
			}
			
			//IMPORTANT. We should update the style in order to specify the number of options we are showing
			Style tempStyle = new Style(StyleSheet.exclusivegridchoicerowStyle);
			tempStyle.addAttribute(4, new Integer(index));										
			m_choiceGroup.setStyle(tempStyle);
			
			
			// The row header is sized with the same option count as the choice group.
			setRowHeaderSize(index);
			container.add(m_choiceGroup);						
			}
			catch(Exception e)
			{
				// If setup fails before the choice group exists, one is created to hold the error text.
				if (m_choiceGroup == null)
					m_choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivegridchoicerowStyle);
				// Setup errors leave a text entry in the group instead of radio options, and the
				// group is still added to the container.
				m_choiceGroup.append("Error displaying category", null);
				container.add(m_choiceGroup);
			}
	}

	public Item getRowItem() 
	{
		return m_choiceGroup;
	}
	
	@Override
	public Item getInputItem() 
	{
		//We do not have an input item
		return null;
	}	
	
	@Override
	public void stopListener()
	{
	}		
	
	@Override
	public void enableEvent()
	{
		UiAccess.setItemStateListener(m_choiceGroup, this);
	}
	
	@Override
	public void disableEvent()
	{
		UiAccess.setItemStateListener(m_choiceGroup, null);
	}	

	
}
