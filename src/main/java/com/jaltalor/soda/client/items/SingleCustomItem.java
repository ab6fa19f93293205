/*
 * Wraps one given Item inside a styled root Container, picking the container style from one of
 * three type constants, and exposes that container as the root. Extra constructors default to the
 * padded type or switch the container to plain appearance. The type is kept so setVisibility can
 * empty the container and later restore the matching style and re-add the child.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StyleSheet;

public class SingleCustomItem extends BaseItem
{
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_PADDED = 1;
	public static final int TYPE_PADDED_CENTER = 2;
	
    /*
     * Root container 
     */
    private Container m_rootContainer;
    
    /*
     * Child item
     */
    private Item m_customItem;
    
    private int m_type = TYPE_DEFAULT;
    
    /*
	 * SingleCustomItem(Item customItem, int type)
	 * Constructor 
	 */
    public SingleCustomItem(Item customItem, int type)
    {
    	// type must be one of the three TYPE_ constants, since no other value creates the
    	// m_rootContainer that the add below needs.
    	switch(type)
    	{
    	case TYPE_DEFAULT:
    		m_rootContainer = new Container(false, StyleSheet.customrootsimplecontainerStyle);
    		break;
    		
    	case TYPE_PADDED:
    		m_rootContainer = new Container(false, StyleSheet.customrootcontainerStyle);
    		break;
    		
    	case TYPE_PADDED_CENTER:
    		m_rootContainer = new Container(false, StyleSheet.customrootcontainercenterStyle);
    		break;
    	}
    	
    	m_type = type;
		m_rootContainer.add(customItem);
		m_customItem = customItem;
    }
    
    public SingleCustomItem(Item customItem)
    {
    	this(customItem,  TYPE_PADDED);
    }
    
    /**
     * Always uses TYPE_PADDED; the flag only switches the container to plain appearance after it
     * is built.
     */
    public SingleCustomItem(Item customItem, boolean plain)
    {
    	this(customItem, TYPE_PADDED);
    	if(plain)
    		m_rootContainer.setAppearanceMode(Item.PLAIN);
    }
    
    public SingleCustomItem(Item customItem, int type, boolean plain)
    {
    	this(customItem, type);
    	if(plain)
    		m_rootContainer.setAppearanceMode(Item.PLAIN);
    }
    
	public Item getChildItem()
	{
		return m_customItem;
	}
	
	/*
	 * getRoot()
	 * Override base class method 
	 */
    public Item getRoot()
    {
    	return m_rootContainer;
    }
    
    /*
	 * setVisibility(int visibility) 
	 * Override base class method 
	 */
    public void setVisibility(int visibility) {
    	
    	// Only two transitions act: 0 while the current visibility is 1 restores the type's style
    	// and re-adds the child, and 1 gives the container the simple style and clears it. Any
    	// other call, such as 0 when already 0, changes nothing and skips super.setVisibility.
    	if(visibility == 0 && this.getVisibility() == 1)
    	{
    		switch(m_type)
        	{
        	case TYPE_DEFAULT:
        		m_rootContainer.setStyle(StyleSheet.customrootsimplecontainerStyle);
        		break;
        		
        	case TYPE_PADDED:
        		m_rootContainer.setStyle(StyleSheet.customrootcontainerStyle);
        		break;
        		
        	case TYPE_PADDED_CENTER:
        		m_rootContainer.setStyle(StyleSheet.customrootcontainercenterStyle);
        		break;
        	}
    		
			m_rootContainer.add(m_customItem);
			
			super.setVisibility(visibility);
    	}
    	
    	if(visibility == 1)
    	{
    		m_rootContainer.setStyle(StyleSheet.customrootsimplecontainerStyle);
    		m_rootContainer.clear();
    		super.setVisibility(visibility);
    	}
    	
    }
    
}
