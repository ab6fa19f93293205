/*
 * Shows a set variable, one holding several selected category values, inside a question form and
 * keeps the display in step with the variable. When the variable's display style is 4, it appears
 * as a single row listing the chosen labels, and the select command opens a modal category form.
 * Otherwise addToSection builds a multi-choice list, preceded by a search field when the display
 * order is 4 or 5. setLookup refills the list from the category, and notify reacts to variable
 * changes by refreshing the label or the list. itemStateChanged writes the user's picks back to
 * the variable, and enableEvent and disableEvent attach and remove the list's state listener.
 */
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
import com.jaltalor.soda.common.response.SetVariable;

import de.belrovo.polish.android.lcdui.Image;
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

public class MicroSetVarItem extends MicroVarItem implements IMRVarType
{
    /**
     * Runs the search in filtered mode; handled in commandAction.
     */
    private Command cmdLookup       = new Command(Locale.get(169),Command.ITEM,1);
    /**
     * Opens the modal category form in popup mode; its label text is also the placeholder shown
     * when nothing is selected.
     */
    private Command cmdSelect       = new Command(Locale.get(207),Command.ITEM,1);

    /**
     * Created only in non-popup mode by addToSection, so it stays null for popup items and after
     * addToMR.
     */
    private MicroMultiChoiceGroup       m_choiceGroup;
    
    /**
     * Holds the label row and either the choice list or the empty label; commandAction swaps the
     * last two.
     */
    private MultipleCustomItem  m_mainMultipleItem;

    private SingleCustomItem    m_categoryItem;
    /**
     * Shown in place of m_categoryItem when the lookup yields no entries.
     */
    private SingleCustomItem    m_categoryEmptyLabel;



    private SectionSearchItem   m_searchItem;
    
    /**
     * Text of the select row in popup mode, rewritten by notify.
     */
    private SingleStringItem    m_popupLabelItem;
    
    private MicroFormQuestion   m_form;
    
    public MicroSetVarItem(ClientContext clientContext, SODAVar variable)
    {
        super(clientContext, variable);
    }
    
    /**
     * Adds only the popup layout to a plain container. For other display styles it records the
     * form and builds the label item but adds nothing to itemArray.
     */
    public void addToMR(MicroFormQuestion form, Container itemArray)
    {
        m_form  = form;
        m_mainMultipleItem         = ItemFactory.createMultipleCustomItem();
        
        String label =  m_var.getLabel();
        if(label.length() > 0)
        {
            m_mainMultipleItem.addChild(ItemFactory.createSingleStringItem(label));
        }
        if(isPopup())
        {
            if((label != null)&&(label.length() > 0))
            {
                // The label row is added only when there is a label, wrapped as a single custom
                // item around the multiple item's root.
                itemArray.add(ItemFactory.createSingleCustomItem(m_mainMultipleItem.getRoot()).getRoot());
            }
            
            // we are going to add a *** Select **** dialog here
            m_popupLabelItem     =   ItemFactory.createSingleStringItem("");
            
            addHorizontalSeparator(itemArray);
            itemArray.add(SectionItemBuilder.start().addLeftSeparator().addCommand(cmdSelect, this).addLeftItem(ItemFactory.createSingleImageItemCenter("icon_search")).addCenterItem(m_popupLabelItem).build().getRoot());
            
            // Fills the select row with the current selection right away instead of waiting for a
            // change.
            notify(m_var);            
        }
    }
    
    private void addHorizontalSeparator(Container container)
    {                       
        // A zero-width spacer one pixel high, styled as a horizontal section separator.
        Spacer spacer = new Spacer(0,1);
                
        Style style = new Style(StyleSheet.sectionhorizontalseparatorStyle);
        style.addAttribute(226, new Dimension(90,true));            
        spacer.setStyle(style);
        container.add(spacer);
    }
    
    /**
     * Uses the same popup layout as addToMR but adds it to a section builder. Otherwise it builds
     * the choice list, optionally under a search field, and adds the main item last so it sits
     * below that field.
     */
    public void addToSection(MicroFormQuestion form, SectionBuilder sectionBuilder)
    {
        m_form= form;
        
        m_mainMultipleItem         = ItemFactory.createMultipleCustomItem();
        
        String label =  m_var.getLabel();
        if(label.length() > 0)
        {
            m_mainMultipleItem.addChild(ItemFactory.createSingleStringItem(label));
        }
        if(isPopup())
        {
            if((label != null)&&(label.length() > 0))
            {
                sectionBuilder.addItem(ItemFactory.createSingleCustomItem(m_mainMultipleItem.getRoot()));
            }
            
            // we are going to add a *** Select **** dialog here
            m_popupLabelItem     =   ItemFactory.createSingleStringItem("");
            
            sectionBuilder.addItem(SectionItemBuilder.start().addLeftSeparator().addCommand(cmdSelect, this).addLeftItem(ItemFactory.createSingleImageItemCenter("icon_search")).addCenterItem(m_popupLabelItem).build());
            
            notify(m_var);            
        }
        else 
        {
            
            // create the choice list
            m_choiceGroup  = new MicroMultiChoiceGroup(null);
            
            // Registers this item as the list's state listener, so the user's picks reach
            // itemStateChanged.
            enableEvent();
            
            m_categoryItem          = ItemFactory.createSingleCustomDefaultItem(m_choiceGroup);
            // Both wrappers are built up front so commandAction can swap them in and out without
            // recreating them.
            m_categoryEmptyLabel    = ItemFactory.createSingleCustomDefaultItem(ItemFactory.createSingleStringItem(Locale.get(151)).getRoot());
            
            // with a filter, a search field is shown above the list
            if(isFiltered())
            {
                m_searchItem        = ItemFactory.createSearchItem(cmdLookup, this);
     
                sectionBuilder.addItem(m_searchItem);
    
                // display entire list
                setLookup(null);
     
                // With a null filter, setLookup lists every visible category item, so the empty
                // label shows only when none are visible.
                if(m_choiceGroup.size() == 0)
                {
                    m_mainMultipleItem.addChild(m_categoryEmptyLabel);
                }
                else
                {
                    m_mainMultipleItem.addChild(m_categoryItem);
                }
            }
            else
            {
                // display whole list
                setLookup(null);
                m_mainMultipleItem.addChild(m_categoryItem);
            }
             sectionBuilder.addItem(ItemFactory.createSingleCustomItem(m_mainMultipleItem.getRoot()));
        }
    }
    
    
    public boolean isVarItem(Item item)
    {
        // Identity check; in popup mode the list does not exist, so any non-null item gives false.
        return item  == m_choiceGroup;
    }
             
    protected boolean isPopup()
    {
        return m_var.getVariableRef().getDisplayStyle() == 4;
    }
        

    protected boolean isFiltered()
    {
        // Same test setLookup uses to choose between filtered and full item lists.
        return ((m_var.getVariableRef().getDisplayOrder() == 4)||
                (m_var.getVariableRef().getDisplayOrder() == 5));
    }
    
    // ----------------------------------- notify -----------------
    public void notify(SODAVar var)
    {
        // Popup mode rewrites the row text; list mode rebuilds the list, keeping the current
        // search text as the filter.
        if(isPopup())
        {
            // Labels are listed only when getMissing() returns 0 and the set is non-empty;
            // otherwise the row shows the select command's text.
            if(m_var.getMissing() == 0)
            {
                try
                {
                    StringBuffer buffer = new StringBuffer();
                                        
                    SetVariable set    =   m_var.asSetVariable();
                    
                    if(set.size() > 0)
                    {
                        for(int i =0; i < set.size(); i++)
                        {
                            int value       =   set.valueAt(i);
                            
                            SODAItem choice =  m_var.getCategory().findItemByValue(value);
                            
                            // Joins labels with ", ": values whose labels are Red and Blue give
                            // "Red, Blue".
                            if(i > 0)
                            {
                                buffer.append(", ");
                            }
                            buffer.append(choice.getLabel());
                            
                        }
                        m_popupLabelItem.setText(buffer.toString());
                        // Returns early so the placeholder below does not overwrite the joined
                        // labels.
                        return;
                    }
                }
                catch(IOException ex)
                {
                    m_popupLabelItem.setText("Unknown value");
                }
            }
            m_popupLabelItem.setText(Locale.get(207));             
        }
        else
        {        
            if(isFiltered())
            {
                // Reapplies the user's current search text so the rebuilt list keeps the same
                // filter.
                setLookup(m_searchItem.getText());
            }
            else
            {
                setLookup(null);
            }
        }
    }
    
	// ---------------------- Command Action -------------------
	public void commandAction(Command c, Item item)
	{
		if(c == cmdLookup)
		{			
	        // Rebuilds the list from the search text, then shows either the list or the empty
	        // label; the contains checks keep each from being added twice.
	        setLookup(m_searchItem.getText());
	        if(m_choiceGroup.size() > 0)
	        {
	            if(m_mainMultipleItem.contains(m_categoryEmptyLabel))
                {
                    m_mainMultipleItem.removeChild(m_categoryEmptyLabel);
                }
                if(!m_mainMultipleItem.contains(m_categoryItem))
                {
                    m_mainMultipleItem.addChild(m_categoryItem);
                }
	        }
	        else
	        {
	            if(m_mainMultipleItem.contains(m_categoryItem))
                {
                    m_mainMultipleItem.removeChild(m_categoryItem);
                }
                if(!m_mainMultipleItem.contains(m_categoryEmptyLabel))
                {
                    m_mainMultipleItem.addChild(m_categoryEmptyLabel);
                }

                ((StringItem) m_categoryEmptyLabel.getChildItem()).setText(Locale.get(148));
	        }
		}
        else
        if(c == cmdSelect)
        { 
            // Opens a category form for the same variable over this form.
            MicroFormCategorical popup  =   new MicroFormCategorical(getClientContext(),m_form, m_var);
            m_form.showModal(popup, new CommandListener()
                {
                    public void commandAction(Command c, Displayable d)
                    {
                        MicroFormCategorical cat= (MicroFormCategorical) d;
                        // Cancel calls revert() on the category form before closing; any other
                        // command just closes it.
                        if(c == cat.getCmdCancel())
                        {
                            cat.revert();
                        }
                        
                        m_form.hideModal();
                        
                    }
                    
                });
        }
	}
	
	public void itemStateChanged(Item item)
	{
	    // Detached while values are written so that notify, which rebuilds the list through
	    // setLookup, does not run on this item mid-update. It is reattached at the end even if the
	    // update fails.
	    m_var.removeObserver(this);
        
        // Saved because the selection is written back to the list; focus returns to the same index
        // afterwards.
        int focused =  UiAccess.getFocusedIndex(m_choiceGroup);
       
        try
        {
            boolean[] selected = new boolean[m_choiceGroup.size()];
            
            // Reads one flag per list entry. The same array goes to the variable and then back to
            // the list, so the list shows whatever the array holds after setValues.
            m_choiceGroup.getSelectedFlags(selected);
            m_var.setValues(selected);
            m_choiceGroup.setSelectedFlags(selected);
        }
        catch(Exception ex)
        {
            SODALogger.logError("Error updating set choice group", ex);
        }
        UiAccess.focus(m_choiceGroup,focused);
        
        m_var.addObserver(this);
	}
	
	
	
    
	// ==========================================================
	private void setLookup(String filter)
	{
		try
		{
		    SetVariable setVar = m_var.asSetVariable();
		    
		    Enumeration items;
		    
		    // Same display-order test as isFiltered; getFilteredItems receives null when the full
		    // list is wanted.
		    if((m_var.getVariableRef().getDisplayOrder() == 4)||
	               (m_var.getVariableRef().getDisplayOrder() == 5))
		    {
		        // do the lookup ourself
		        items = m_var.getCategory().getFilteredItems(filter);
		    }
		    else
	        {
	            // display whole list
	            items = m_var.getCategory().getItems();
	        }
		    
            // Cleared first so repeated lookups do not stack entries.
            m_choiceGroup.deleteAll();
            
            SODAItem item;
            int index   = 0;
            
            while(items.hasMoreElements())
            {
                item    = (SODAItem) items.nextElement();
                
                // only visible items are displayed
                if (item.getVisibility() != 0)
                continue;
                
                ChoiceItem citem = new ChoiceItem(item.getLabel(), null,
                        2, StyleSheet.exclusivedefaultchoiceitemStyle);
                
                // Exclusive items get radio-button icons and others get checkboxes, all within one
                // multi-choice list.
                if(item.isExclusive())
                {
                    citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
                    citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
                }
                else
                {
                    citem.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
                    citem.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
                }
                
                if(item.getCategoryItem().getImageFileID() != 0)
                {
                    // Images may take up to 80% of the screen width, or 30% when a label is also
                    // shown; on a 240-pixel screen that is 192 or 72 pixels.
                    int maxImageWidth= (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
                    
                    // with label text present, keep the image narrow to leave room for the text
                    if(item.getLabel().length() > 0)
                    {
                        maxImageWidth = (int)(getClientContext().getClientGUI().getScreenWidth() * 0.3);
                    }
                    
                    try 
                    {
                        Image image = m_form.loadProjectImage(item.getCategoryItem().getImageFileID());    
                        ImageThumbnailCreator.Size size = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1,maxImageWidth));
                        citem.setImage(ImageUtils.resizeImage(image, size.width, size.height)); 
                    }
                    catch (Throwable ex) 
                    {
                        Image image = ImageUtils.loadIcon("icon_error_picture");
                        citem.setImage(image);
                    }
                }
                
                UiAccess.appendChoiceGroupItem(m_choiceGroup,citem);
                         
                // Selection comes from the variable's current set value for this item.
                m_choiceGroup.setSelectedIndex(index, setVar.selected(item.getValue()));
                
                // Records the item's position counting only visible items, so it matches the index
                // in the list.
                item.setIndex(index);
                index++;
            }
            
		} catch(Exception ex)
		{
            // On any failure, a single error entry is appended to the list.
            m_choiceGroup.append("Error displaying category",null);
		}
	}
   
    // ------------------------ get input item ------------------------------------------
    public Item getInputItem()
    {
        // The search field is the input item only in filtered mode, once addToSection has created
        // it; otherwise this returns null.
        return (isFiltered() && m_searchItem != null) ? m_searchItem.getRoot() : null;
    }
    
    // ------------------ enableEvent ---------------------
    public void enableEvent()
    {
        // The null check covers popup mode and any call before addToSection, where no list exists.
        if(m_choiceGroup != null)
        {
            UiAccess.setItemStateListener(m_choiceGroup,this);
        }
    }
    
    // ------------------ disableEvent ---------------------
    public void disableEvent()
    {
        if(m_choiceGroup != null)
        {
            UiAccess.setItemStateListener(m_choiceGroup,null);
        }
    }
    
    // ------------------ stopListener -----------------------------------------------------
    public void stopListener()
    {
    }

}
