package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * A simple component that emulates the typical mobile device's application
 * title bar: a band with a bottom line.  The band can contain any BaseItem
 * at one of the following three locations:
 * <ul>
 * <li>Left
 * <li>Center
 * <li>Right
 * </ul>
 * 
 * Each of these locations are optionally flanked by separators (1 pixel
 * wide vertical lines), meaning an item has to reside between the
 * separators to be correct.  Other NavigationBar features include:
 * <ul>
 * <li>Band thickness is 43 pixels
 * <li>Column layout depends on the bar type
 * <li>Allowed items are all BaseItem objects
 * </ul>
 *
 */
public class NavigationBar extends BaseItem implements Buildable {
	
	//Location constants
	public static final int ITEM_LEFT = 0;
	/**
	 * Item locations are used only by setItem; their values overlap the separator and type
	 * constants, so the constant groups must not be mixed.
	 */
	public static final int ITEM_RIGHT = 1;
	public static final int ITEM_CENTER = 2;
	
	//Separator constants
	public static final int SEPARATOR_LFET = 0;
	/**
	 * Separator locations are used only by setSeparator.
	 */
	public static final int SEPARATOR_RIGHT = 1;
	public static final int SEPARATOR_BOTH = 2;
	
	//Type constants
	public static final int TYPE_DEFAULT = 0;
	/**
	 * Each type picks a column count and width list in the constructor and limits which items and
	 * separators setItem and setSeparator accept.
	 */
	public static final int TYPE_LEFT_BUTTON_ONLY = 1;
	public static final int TYPE_RIGHT_BUTTON_ONLY = 2;
	public static final int TYPE_LEFT_RIGHT_EDGE = 3;
	public static final int TYPE_TWO_COLUMN = 4;
	public static final int TYPE_RESPONSE_LIST= 5;
	public static final int TYPE_DEFAULT_SMALL_CENTER = 6;
	
	//Separator flags
	private boolean m_showLeftSeparator = false;
	/**
	 * Read only by build(); changing them after build() has no effect on the layout.
	 */
	private boolean m_showRightSeparator = false;

	//Child items
	private BaseItem m_leftItem = null;
	private BaseItem m_rightItem = null;
	/**
	 * The center item is accepted for every type.
	 */
	private BaseItem m_centerItem = null;
	
	//Type
	private int m_type = TYPE_DEFAULT;
	
	//Component placement
	private Container m_topContainer;   //Top container that holds user-defined items
	private Container m_rootContainer;  //Root container that holds top container and bottom border
	
	
	/**
	 * Constructor that takes a drop shadow flag
	 * 
	 * @param	dropShadow	Drop shadow flag (currently not applied)
	 */
	public NavigationBar(int type, boolean dropShadow) {
		
		//Pass in type
		m_type = type;
		
		//Initialize components
		m_rootContainer = new Container(false, StyleSheet.navibarrootcontainerStyle);
		
		//Top container style
		Style style = new Style(StyleSheet.navibarcontainerStyle);
		// Fixes the top band height at 43 pixels, matching the 43 pixel spacer added below.
		style.addAttribute(227, new Dimension(43, false));
		
		//Type specific container setup
		int columnCount = 0;
		String columnWidth = "";
		// An unknown type leaves 0 columns and an empty width list.
		switch(m_type) {
			case TYPE_DEFAULT:
			case TYPE_LEFT_RIGHT_EDGE:
				columnCount = 6;
				// The leading 0% column holds the height spacer; the rest are left item,
				// separator, center, separator, right. The widths add up to 100%, as in 26 + 2 +
				// 40 + 2 + 26.
				columnWidth = "0%,26%,2%,40%,2%,26%";
			break;
			case TYPE_LEFT_BUTTON_ONLY:
				columnCount = 4;
				// Spacer, left, separator, center (25 + 2 + 70 + 3% unassigned). No right
				// separator or right item is added for this type.
				columnWidth = "0%,25%,2%,70%";  
			break;
			case TYPE_RIGHT_BUTTON_ONLY:
				columnCount = 4;
				// Spacer, center, separator, right. build() adds no left item or left separator
				// for this type, so the center lands in the 70% column.
				columnWidth = "0%,70%,2%,25%";
			break;
			case TYPE_RESPONSE_LIST:
				columnCount = 7;
				// The extra 10% column takes the filler spacer build() adds for this type before
				// the center item.
				columnWidth = "0%,26%,2%,10%,20%,2%,36%";
			break;
			case TYPE_DEFAULT_SMALL_CENTER:
				columnCount = 6;
				columnWidth = "0%,31%,2%,30%,2%,31%";
			break;
			case TYPE_TWO_COLUMN:
				columnCount = 4;
				columnWidth = "0%,48%,2%,48%";
			break;
		}
		// Attributes 5 and 4 carry the width list and column count, in the same way
		// MultipleStringItem sets its two-column header.
		style.addAttribute(5, columnWidth);
		style.addAttribute(4, new Integer(columnCount));
		
		//Initialize top container
		m_topContainer = new Container(false, style);
		// Occupies the 0% first column, so cells added by build() start at the second column.
		m_topContainer.add(new Spacer(0, 43));  //Zero-width first column that holds the bar height
		
		//Bottom line
		Spacer line = new Spacer(0, 1);
		line.setStyle(StyleSheet.navibarbottomlineStyle);
		
		//Add to root conainer
		m_rootContainer.add(m_topContainer);
		m_rootContainer.add(line);
		
	}
	
	
	/**
	 * Constructor with default drop shadow
	 */
	public NavigationBar(int type) {
		
		// dropShadow is never read, so the flag passed here has no effect.
		this(type, true);
		
	}

	
	/**
	 * Sets a vertical separator at a specified location
	 * 
	 * @param	location	See constants
	 * @param	If <code>true</code> sets the separator to display,
	 * 			otherwise hides it
	 */
	public void setSeparator(int location, boolean toShow) {
		
		// Requests that do not fit the bar type are ignored silently, so the column count set for
		// the type stays consistent.
		switch (location) {	
			case SEPARATOR_LFET:
				if (m_type != TYPE_RIGHT_BUTTON_ONLY)
					m_showLeftSeparator = toShow;
			break;
			case SEPARATOR_RIGHT:
				// Two-column bars have only one separator, so a right separator is refused here.
				if (m_type != TYPE_LEFT_BUTTON_ONLY && m_type != TYPE_TWO_COLUMN)
					m_showRightSeparator = toShow;
			break;
			case SEPARATOR_BOTH:
				if (m_type != TYPE_RIGHT_BUTTON_ONLY)
					m_showLeftSeparator = toShow;
				// Unlike SEPARATOR_RIGHT, this does not check TYPE_TWO_COLUMN, so BOTH can turn on
				// the right separator for a two-column bar.
				if (m_type != TYPE_LEFT_BUTTON_ONLY)
					m_showRightSeparator = toShow;
			break;
		}
		
	}
	
	
	/**
	 * Sets a user supplied BaseItem at the specified location
	 */
	public void setItem(int location, BaseItem newItem) {
		
		// A null item clears the location; builder remove calls rely on this.
		switch (location) {
			case ITEM_LEFT:
				if (m_type != TYPE_RIGHT_BUTTON_ONLY)
					m_leftItem = newItem;
			break;
			case ITEM_CENTER:
				 m_centerItem = newItem;
			break;
			case ITEM_RIGHT:
				// An unknown location is ignored.
				if (m_type != TYPE_LEFT_BUTTON_ONLY && m_type != TYPE_TWO_COLUMN)
					m_rightItem = newItem;
			break;
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.items.BaseItem#getRoot()
	 */
	public Item getRoot() {
		
		return m_rootContainer;
		
	}

	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.items.Buildable#build()
	 */
	public void build() {
		
		//Left item
		if (m_leftItem != null)  //Only if user has assigned left item
			m_topContainer.add(m_leftItem.getRoot());
		else if (m_type != TYPE_RIGHT_BUTTON_ONLY)  //Always add an empty left item to preserve center location
			m_topContainer.add(ItemFactory.createEmptySpacer());
		
		//Left separator
		if (m_showLeftSeparator) {
			// The small-center type keeps the separator column as a blank cell instead of drawing
			// a line.
			if (m_type == TYPE_DEFAULT_SMALL_CENTER) {
				
				m_topContainer.add(ItemFactory.createEmptySpacer());
				
			}
			else {

				Spacer sep = new Spacer(1,25);
				sep.setStyle(StyleSheet.navibarverticalseparatorStyle);
				m_topContainer.add(sep);
				
			}
		}
		else if (m_type != TYPE_RIGHT_BUTTON_ONLY) {

			// A disabled-style separator still takes up the column, so the cells after it stay in
			// their columns.
			Spacer sep = new Spacer(1,25);
			sep.setStyle(StyleSheet.sectionitemverticalseparatordisabledStyle);
			m_topContainer.add(sep);
			
		}
	
		//Fill in empty item for layout purposes
		if (m_type == NavigationBar.TYPE_RESPONSE_LIST)
			m_topContainer.add(ItemFactory.createEmptySpacer());
		
		//Center item
		if (m_centerItem != null)
			m_topContainer.add(m_centerItem.getRoot());
		else
			m_topContainer.add(ItemFactory.createEmptySpacer());
		
		//Right separator
		if (m_showRightSeparator) {

			// Same blank cell instead of a line as on the left side.
			if (m_type == TYPE_DEFAULT_SMALL_CENTER){
					m_topContainer.add(ItemFactory.createEmptySpacer());
			}		
			else{
				
				Spacer sep = new Spacer(1,25);
				sep.setStyle(StyleSheet.navibarverticalseparatorStyle);
				m_topContainer.add(sep);
				
			}
			
		}
		else if (m_type != TYPE_LEFT_BUTTON_ONLY && m_type != TYPE_TWO_COLUMN) {
			
			// Placeholder separator keeps the column count intact when the right separator is
			// hidden.
			Spacer sep = new Spacer(1,25);
			sep.setStyle(StyleSheet.sectionitemverticalseparatordisabledStyle);
			m_topContainer.add(sep);
			
		}

		//Right item
		if (m_rightItem != null)
			m_topContainer.add(m_rightItem.getRoot());
		
	}

}
