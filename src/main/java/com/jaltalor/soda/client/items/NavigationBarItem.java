package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StyleSheet;

/**
 * Item that can be typically used in a NavigationBar.  Contains one
 * BaseItem that typically represents an icon with or without text
 * underneath.
 *
 */
public class NavigationBarItem extends BaseItem implements Buildable {
	
	//Position flags
	public static final int TYPE_LEFT = 0;
	public static final int TYPE_RIGHT = 1;
	public static final int TYPE_CENTER = 2;
	public static final int TYPE_DEFAULT = 3;
	public static final int TYPE_LEFT_MOST = 4;
	
	//Child item
	private BaseItem m_contentItem;
	
	//Item components
	private Container m_rootContainer;  //Main container that holds all child items
	
	
	/**
	 * Constructs with a specific type
	 * 
	 * @param	type	Type of the item to conform to the NavigationBar
	 */
	public NavigationBarItem(int type) {
		
		// Touch devices get their own container styles; devices without pointer motion use the
		// nontouch set.
		if(Display.getInstance().hasPointerMotionEvents())
			switch (type) {
				case TYPE_LEFT:
					m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerleftStyle);
				break;
				case TYPE_RIGHT:
					// Falls through to the shared style, so TYPE_RIGHT ends up with the same
					// container as center and default.
					m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerrightStyle);
					//No break (same style for both)
				case TYPE_CENTER:
				case TYPE_DEFAULT:
					m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerStyle);
				break;
				case TYPE_LEFT_MOST:
					// An unknown type leaves the root container null, and later calls on getRoot()
					// would fail.
					m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerleftmostStyle);
				break;
			}
		else
			switch (type) {
			case TYPE_LEFT:
				m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerleftnontouchStyle);
			break;
			case TYPE_RIGHT:
				// Falls through on purpose, as in the touch branch above.
				m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerrightnontouchStyle);
				//No break (same style for both)
			case TYPE_CENTER:
			case TYPE_DEFAULT:
				m_rootContainer = new Container(false, StyleSheet.navibaritemcontainernontouchStyle);
			break;
			case TYPE_LEFT_MOST:
				m_rootContainer = new Container(false, StyleSheet.navibaritemcontainerleftmostStyle);
			break;
			}
	}
	
	
	public void enable() {
		super.enable();
		// Restores the command so selecting the item fires it again.
		getRoot().setDefaultCommand(m_command);
	}
	
	public void disable() {
		super.disable();
		// Clearing the default command stops the item firing while disabled.
		getRoot().setDefaultCommand(null);
	}

	/**
	 * User sets the item that represents an icon with or without text underneath
	 * 
	 * @param	newItem		Item to be placed in the NavigationBarItem
	 */
	public void setChild(BaseItem newItem) {
		
		// Only stored here; it is added to the container in build().
		m_contentItem = newItem;
		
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
		
		// With no child the container stays empty.
		if (m_contentItem != null)
			m_rootContainer.add(m_contentItem.getRoot());
		if (m_command != null)
			m_rootContainer.setDefaultCommand(m_command);
		if (m_commandListener != null)
			m_rootContainer.setItemCommandListener(m_commandListener);
		
	}

}
