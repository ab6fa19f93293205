package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SectionSearchItem;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormCategorical;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

/**
 * The categorical variable for this model is a choice group field.
 * The alternatives is a standard exclusive choice group or a 
 * pop up field. 
 *
 *
 **/
public class MicroCatVarItem extends MicroVarItem implements IMRVarType
{
    private MicroFormQuestion      m_form; 
    private ChoiceGroup         m_choiceGroup;                
    private SingleCustomItem m_categoryEmptyLabel; 
    private SectionSearchItem m_searchItem; 
    private SingleStringItem m_popupLabelItem; 
    private SingleCustomItem m_categoryItem; 
    
    //Command to search categories
    private Command cmdLookup = new Command(Locale.get(169), Command.ITEM,1);
    	
    //Select option for a popup
	private Command cmdSelect = new Command(Locale.get(207), Command.ITEM,1);
    private MultipleCustomItem m_mainMultipleItem;

	public MicroCatVarItem(ClientContext context, SODAVar var)
	{
		super(context, var);
		
	}
	
	/**
	 * Only adds the label and popup selector; for non-popup variables nothing beyond the label is
	 * added, and the choice group stays null.
	 */
	public void addToMR(MicroFormQuestion form, Container container)
	{
		m_form = form; 
		m_mainMultipleItem = ItemFactory.createMultipleCustomItem(); 
		
		//Determine variable label
		String label = m_var.getLabel(); 
		
		// The label is read without a null check here, unlike the later test and addToSection.
		if(label.length() > 0)
		{
			m_mainMultipleItem.addChild(ItemFactory.createSingleStringItem(label)); 
		}
		
		if(isPopup())
		{
			
			// The label row is added only in popup mode.
			if(label != null && label.length() > 0)
					container.add(ItemFactory.createSingleCustomItem(m_mainMultipleItem.getRoot()).getRoot());
			
			addHorizontalSeparator(container); 
			m_popupLabelItem = ItemFactory.createSingleStringItem("");
			
			container.add(SectionItemBuilder.start().addLeftSeparator().
					addCommand(cmdSelect, this).
				    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_search")).
					addCenterItem(m_popupLabelItem).
				    build().getRoot());
			//Update the popup's label
			notify(m_var); 
		}
		
		
	}
	
	
    /**
     * Popup mode shows a selector row that opens a modal list; otherwise an inline radio group is
     * built, with a search field when filtered.
     */
    public void addToSection(MicroFormQuestion form, SectionBuilder builder)
	{  
		m_form = form; 
		m_mainMultipleItem = ItemFactory.createMultipleCustomItem(); 
		
		
		//Determine variable label
		String label = m_var.getLabel(); 
		
		//If a label is expected add it to the item
		if(label != null && label.length() > 0)
		{
		   builder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(label).getRoot()) ); 
		}
		
		if(isPopup())
		{
			m_popupLabelItem = ItemFactory.createSingleStringItem("");
			
			builder.addItem(SectionItemBuilder.start().addLeftSeparator().
					addCommand(cmdSelect, this).
				    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_search")).
					addCenterItem(m_popupLabelItem).
				    build()
				    );
			
			//Update the popup's label
			notify(m_var); 
		}
		else
		{
			m_choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.defaultchoicegroupStyle);
		    enableEvent(); 
			m_categoryItem = ItemFactory.createSingleCustomDefaultItem(m_choiceGroup); 
			
			m_categoryEmptyLabel = ItemFactory.createSingleCustomDefaultItem(ItemFactory.createSingleStringItem(Locale.get(151)).getRoot()); 
			
			if(isFiltered())
			{
				//A filter for categorical variables
				m_searchItem = ItemFactory.createSearchItem(cmdLookup, this); 
				builder.addItem(m_searchItem); 
				// An initial null filter fills the list before deciding whether to show the list
				// or the empty label.
				lookup(null); 
				
				if(m_choiceGroup.size() == 0)
					m_mainMultipleItem.addChild(m_categoryEmptyLabel);  
				else
					m_mainMultipleItem.addChild(m_categoryItem); 
			}
			else
			{
				lookup(null); 
				m_mainMultipleItem.addChild(m_categoryItem); 
				
			}
			
			builder.addItem(ItemFactory.createSingleCustomItem(m_mainMultipleItem.getRoot()));
		}
	}
    
	/**
	 * Add a horizontal row to a section.
	 */
	private void addHorizontalSeparator(Container container)
	{		
		Spacer separator = new Spacer(0,1);
		Style style = new Style(StyleSheet.sectionhorizontalseparatorStyle);
		style.addAttribute(226, new Dimension(90, true));    
		separator.setStyle(style);
	 	container.add(separator);
	}

	protected boolean isPopup()
	{
		// Display style 4 marks the popup presentation.
		return m_var.getVariableRef().getDisplayStyle() == 4;
	}
	
	protected boolean isFiltered()
	{		
		// Display orders 4 and 5 mark filtered lookup with a search field.
		return m_var.getVariableRef().getDisplayOrder() == 4 || m_var.getVariableRef().getDisplayOrder() == 5;					
	}

	public boolean isVarItem(Item item)
	{
		return item == m_choiceGroup; 
	}
	
	/**
	 * Called when the variable is changed from another source.
	 */
	public void notify(SODAVar var)
	{
		// In popup mode only the label text is refreshed; otherwise the list is rebuilt, keeping
		// the current search text when filtered.
		if(isPopup())
		{
			//Pop up
			if(m_var.getMissing() == 0)
			{	
				try
				{
					// A missing value of 0 means a value is set; the label is looked up by that
					// value.
					SODAItem item = m_var.getCategory().findItemByValue(m_var.asInt());
					m_popupLabelItem.setText(item.getLabel());  
				}
				catch (IOException e)
				{
					m_popupLabelItem.setText("Unknown value"); 
				}
			}
			else
			{
				// With no value the label shows the select text.
				m_popupLabelItem.setText(Locale.get(207));
			}
		}
		else
		{
			if(isFiltered())
				lookup(m_searchItem.getText());  
			else
				lookup(null); 
		}
	}
	
    /**
     * Called when the search or select command is pressed. 
     * @param c The command pressed
     * @param item The item associated with the event
     */
	public void commandAction(Command c, Item item)
	{
	    // After a search exactly one of the list or the empty label is shown, depending on whether
	    // any visible items matched.
	    if(c == cmdLookup)
	    {
	    	 lookup(m_searchItem.getText()); 
	    	
	    	 if(m_choiceGroup.size() > 0)
	    	 {
	    		 if(m_mainMultipleItem.contains(m_categoryEmptyLabel))
	    			 m_mainMultipleItem.removeChild(m_categoryEmptyLabel);
	    		 
	    		 if(m_mainMultipleItem.contains(m_categoryItem) == false)
	    			 m_mainMultipleItem.addChild(m_categoryItem);  
	    	 }
	    	 else
	    	 {
        		 if(m_mainMultipleItem.contains(m_categoryItem))
        			 m_mainMultipleItem.removeChild(m_categoryItem);  
        		 
	    		 if(m_mainMultipleItem.contains(m_categoryEmptyLabel) == false)
	    			 m_mainMultipleItem.addChild(m_categoryEmptyLabel);	    		 
	    		 
    			((StringItem)m_categoryEmptyLabel.getChildItem()).setText(Locale.get(148));  
	    	 }
	    }
	    else if(c == cmdSelect)
	    {
	    	MicroFormCategorical popup = new MicroFormCategorical(getClientContext(), m_form, m_var);
	    	m_form.showModal(popup, new CommandListener(){
				public void commandAction(Command c, Displayable d)
				{
					MicroFormCategorical cat = (MicroFormCategorical)d;
					
					// Cancel restores the earlier value; any other command keeps the choice. The
					// modal is hidden either way.
					if(c == cat.getCmdCancel())
					{
						//Return the value to what it was
						cat.revert(); 
					}
					
					m_form.hideModal();  
				}
	    	});

	    }
	}

	/**
	 * Observer is removed while the value is set so the change does not call notify and rebuild
	 * the list being handled.
	 */
	public void itemStateChanged(Item item)
	{
		//If the item state is of the choice group then update the variable value. An item state only occurs for 
		//non popup choice groups. 
		if(item == m_choiceGroup)
		{
			m_var.removeObserver(this);

			int index = m_choiceGroup.getSelectedIndex();
			
			try
			{
				SODAItem catItem = m_var.getCategory().findItemByIndex(index);
				m_var.setValue(catItem.getValue(), true);
			}
			catch ( IOException ioe)
			{
				SODALogger.logError("Error updating categorical variable", ioe); 
			}
	
			
			m_var.addObserver(this);
		}
	}
	
	
	

	/**
	 * Lookup data items for the categorical variable. 
	 * @param filter A string filter to uses when determining the record items
	 */
	private void lookup(String filter)
	{
		// The list is rebuilt under the form's paint lock so a repaint never sees a half-built
		// group.
		synchronized(UiAccess.getPaintLock(m_form)) 
		{
			int selected = m_var.asInt(); 
			int missing = m_var.getMissing(); 
			
			try
			{
			  
				int index = 0; 
				
				// With a missing value no item matches -1, so nothing is selected.
				if(missing != 0)
					selected = -1;  
				
				Enumeration items; 
				
				//Determine filtered/unfiltered access 
				if(isFiltered())
				{
					items = m_var.getCategory().getFilteredItems(filter); 
				}
				else
				{
					items = m_var.getCategory().getItems();
				}
				
				// Cleared just before adding; if lookup fails part way, the list keeps only items
				// added so far plus an error entry.
				m_choiceGroup.deleteAll();

				while(items.hasMoreElements())
				{
					SODAItem item = (SODAItem)items.nextElement();

					//Ensure the item is visible
					if(item.getVisibility() == 0)
					{
						if(isPopup())
						    index = m_choiceGroup.append(item.getLabel(), null, StyleSheet.exclusivedefaultchoiceitemStyle);
						else
						{	
						    ChoiceItem citem = new ChoiceItem(item.getLabel(), null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivedefaultchoiceitemStyle);	
						    
						    //Set the image style depending on the selected value
						    citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
						    citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
						    
						    //If the item has a graphic associated with the choice item. 
						    if(item.getCategoryItem().getImageFileID() != 0)
						    {
						    	//Set the maximum width of the image. 
						    	int maxImageWidth = (int)(getClientContext().getClientGUI().getScreenWidth()*0.8);
						    	
						    	//If there are two parts to the choice item, the image width is 30% of the screen
						    	if(item.getLabel().length() > 0)
						    		maxImageWidth = (int)(getClientContext().getClientGUI().getScreenWidth()*0.3);
						    	
						    	Image thumbnail; 
						    	
						    	try
						    	{
							    	//Get the original image to resize
						    		Image original = m_form.loadProjectImage(item.getCategoryItem().getImageFileID());
							    	
						    		//Get the new size of the thumb nail						
							    	ImageThumbnailCreator.Size mrThumbSize = ImageThumbnailCreator.thumbnailSize(original, new ImageThumbnailCreator.Size(-1, maxImageWidth)); 
							    	
							    	//Resize and set the image
							    	thumbnail = ImageUtils.resizeImage(original, mrThumbSize.width, mrThumbSize.height); 
						    	}
						    	catch(Throwable e)
						    	{
						    		thumbnail = ImageUtils.loadIcon("icon_error_picture"); 
						    	}
						    	
						    	citem.setImage(thumbnail); 
							    
						    }
						    
						    UiAccess.appendChoiceGroupItem(m_choiceGroup, citem); 
						}
							
						 
						// Selection follows the value, so the stored value, not earlier user
						// clicks, decides the marked item.
						m_choiceGroup.setSelectedIndex(index,  selected == item.getValue()); 
						
						//Update the indexes of the item in the categorical set to quickly value 
						//items by index. 
						item.setIndex(index); 
						
						index++;
					}
				}
				
			}
			catch (Exception e)
			{
				m_choiceGroup.append("Error displaying category", null); //$NON-NLS-1$
			}
			
			
			//If no item is selected, show the unselected radio button for 
			//a pop up
			if(m_var.getMissing() != 0)
			{
				if(isPopup())
				{
					((MicroPopupChoiceGroup)m_choiceGroup).showUnselected(); 
				}
			}
			
			
		}
		
	}
	@Override
	public Item getInputItem()
	{
		// The search field is the input item only when filtered.
		return (isFiltered() && m_searchItem != null) ? m_searchItem.getRoot() : null; 
	}

	/**
	 * Does nothing until the choice group exists, which happens only in non-popup addToSection.
	 */
	public void enableEvent()
	{
		if(m_choiceGroup != null)
		{
		    UiAccess.setItemStateListener(m_choiceGroup, this);
		    m_choiceGroup.setItemCommandListener(m_form); 
		}
	}

	public void disableEvent()
	{
		if(m_choiceGroup != null)
		{
			UiAccess.setItemStateListener(m_choiceGroup, null);
			m_choiceGroup.setItemCommandListener(null);
		}
	}

	public void stopListener()
	{
		
	}

	
}
