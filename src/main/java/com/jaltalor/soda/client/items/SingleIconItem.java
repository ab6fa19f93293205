package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ImageUtils;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Color;
import de.belrovo.polish.ui.IconItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * Wraps one IconItem whose icon is loaded by name and whose style comes from the type.
 */
public class SingleIconItem extends BaseItem 
{

	/*
	 * TYPE_CONTENT, TYPE_CONTENT_SMALL
	 * Item types
	 */
	public static final int TYPE_CONTENT = 1; 
	public static final int TYPE_CONTENT_SMALL = 2; 
		
	/*
	 * Root IconItem 
	 */
	private IconItem m_rootItem;
	
    /*
	 * SingleIconItem(String text, String iconName, int type)
	 * Constructor 
	 */
    public SingleIconItem(String text, String iconName, int type)
    {
    	Image icon = ImageUtils.loadIcon(iconName);
    	
    	// Any type other than TYPE_CONTENT or TYPE_CONTENT_SMALL leaves m_rootItem null, and every
    	// later method then throws.
    	switch(type)
    	{
    	case TYPE_CONTENT:
    		m_rootItem = new IconItem(text, icon, StyleSheet.singlestringiconcontentStyle);
        	m_rootItem.setAppearanceMode(Item.PLAIN);
    		break;
    		
    	case TYPE_CONTENT_SMALL:
    		m_rootItem = new IconItem(text, icon, StyleSheet.singlestringiconcontentsmallStyle);
    		m_rootItem.setAppearanceMode(Item.PLAIN);
    		break;
    	}
    }
    
    /*
	 * SingleIconItem(String text, String iconName, int type, int layout)
	 * Constructor 
	 */
    public SingleIconItem(String text, String iconName, int type, int layout)
    {
    	this(text, iconName, type);
    	
    	m_rootItem.setLayout(layout);
    }
    
    
    //--------------------------------------------------------------------//
	//---------------------------- Public Methods ------------------------//
	//--------------------------------------------------------------------//
	
	/*
	 * setTextColor(int color)
	 * Sets color of the inner icon item text
	 */
	public void setTextColor(int color)
	{
		// The current style is copied before the color is added, so a stylesheet style shared with
		// other items is not altered.
		Style style = m_rootItem.getStyle();
		Style copiedStyle = new Style(style);
		
		// -17: font color attribute
		copiedStyle.addAttribute(-17, new Color(color));
		
		m_rootItem.setStyle(copiedStyle);
	}
	
	public void setText(String text)
	{
		m_rootItem.setText(text);
	}
	
	
	
	
	//--------------------------------------------------------------------//
	//------------------- Inherited from  BaseItem ----------------------//
	//--------------------------------------------------------------------//

	/*
	 * getRoot()
	 * Override base class method 
	 */
    public Item getRoot()
    {
    	return m_rootItem;
    }
   
  
}
