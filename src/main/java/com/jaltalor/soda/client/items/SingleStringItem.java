/*
 * Creates a single StringItem with no label whose style is looked up from one of twelve type
 * constants, and exposes it as the item's root. Callers may also set its layout at construction,
 * and later replace its text or its font color. The color change builds a new Style from the
 * current one and installs it on this item.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Color;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/*
 * Single String Item
 * Builds a single string item styled according to its type
 */
public class SingleStringItem extends BaseItem
{

	/*
	 * Item types
	 */
	public static final int TYPE_HEADER = 0; 
	public static final int TYPE_CONTENT = 1; 
	public static final int TYPE_INFO = 2;
	public static final int TYPE_INFO_RIGHT = 3;  
	public static final int TYPE_CONTENT_SMALL = 4; 
	public static final int TYPE_LOG_ERROR = 5; 
	public static final int TYPE_CONTENT_SMALL_RIGHT = 6; 
	public static final int TYPE_FOOTER = 7; 
	public static final int TYPE_HEADER_CENTER = 8; 
	public static final int TYPE_HEADER_LEFT = 9; 
	public static final int TYPE_HEADER_RIGHT = 10; 
	public static final int TYPE_HEADER_SMALL = 11; 
	
	/*
	 * Root StringItem 
	 */
	private StringItem m_rootItem;
	
    /*
	 * SingleStringItem(String text, int type)
	 * Constructor 
	 */
    public SingleStringItem(String text, int type)
    {
    	// Cases are listed in a different order from the constant values, for example
    	// TYPE_CONTENT_SMALL_RIGHT (6) before TYPE_LOG_ERROR (5); this has no effect because each
    	// case matches by value. Each value from 0 to 11 maps to its own style, and any other
    	// value leaves m_rootItem null, which every later method uses.
    	switch(type)
    	{
    	case TYPE_HEADER:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemheaderStyle);
    		break;
    		
    	case TYPE_CONTENT:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemcontentStyle);
    		break;
    		
    	case TYPE_INFO:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringiteminfoStyle);
    		break;
    		
    	case TYPE_INFO_RIGHT:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringiteminforightStyle);
    		break;
    		
    	case TYPE_CONTENT_SMALL:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemcontentsmallStyle);
    		break;
    		
    	case TYPE_CONTENT_SMALL_RIGHT:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemcontentsmallrightStyle);
    		break;
    		
    	case TYPE_LOG_ERROR:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemlogerrorStyle);
    		break;
    		
    	case TYPE_FOOTER:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemfooterStyle);
    		break;
    		
    	case TYPE_HEADER_CENTER:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemheadercenterStyle);
    		break;
    		
    	case TYPE_HEADER_LEFT:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemheaderleftStyle);
    		break;
    		
    	case TYPE_HEADER_RIGHT:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemheaderrightStyle);
    		break;
    		
    	case TYPE_HEADER_SMALL:
    		m_rootItem = new StringItem(null, text, StyleSheet.singlestringitemheadersmallStyle);
    		break;

    	}
    }
    
    /*
	 * SingleStringItem(String text, int type, int layout)
	 * Constructor 
	 */
    public SingleStringItem(String text, int type, int layout)
    {
    	// The two-argument constructor applies the style first and the layout is set afterwards on
    	// the created StringItem, so type must be valid here too.
    	this(text, type);
    	m_rootItem.setLayout(layout);
    	
    }
    
    
    //--------------------------------------------------------------------//
	//---------------------------- Public Methods ------------------------//
	//--------------------------------------------------------------------//
	
	/*
	 * setTextColor(int color)
	 * Sets color of the inner string item
	 */
	public void setTextColor(int color)
	{
		// Reads whatever style the item currently has, so a second call starts from the style left
		// by the first one.
		Style style = m_rootItem.getStyle();
		Style copiedStyle = new Style(style);
		
		// -17: font color attribute
		copiedStyle.addAttribute(-17, new Color(color));
		
		// The attribute was added to the new Style object rather than to the one read from the
		// item, and that new object now becomes the item's style.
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
