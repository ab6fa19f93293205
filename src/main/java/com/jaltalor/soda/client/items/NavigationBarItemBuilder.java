package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.ItemCommandListener;

/**
 * Builder for NavigationBarItem objects
 *
 */
public class NavigationBarItemBuilder {
	
	/**
	 * build() adds the child to this item, so each builder should be built once.
	 */
	private NavigationBarItem m_item;
	
	/**
	 * Constructs with a specific type
	 */
	public NavigationBarItemBuilder(int type) {

		m_item = new NavigationBarItem(type);
		
	}
	
	
	/**
	 * Starts construction of item with default type
	 * 
	 * @return	Prepared NavigationBarItemBuilder object
	 */
	public static NavigationBarItemBuilder start() {
		
		return new NavigationBarItemBuilder(NavigationBarItem.TYPE_DEFAULT);
		
	}
	
	
	/**
	 * Starts construction of item with a specific type
	 * 
	 * @param	type	Type of item
	 * @return	Prepared NavigationBarItemBuilder object
	 */
	public static NavigationBarItemBuilder start(int type) {
		
		return new NavigationBarItemBuilder(type);
		
	}
	
	
	/**
	 * Adds a BaseItem in the navigation bar item
	 * @param newItem	User's item
	 */
	public NavigationBarItemBuilder addItem(BaseItem newItem) {
		
		m_item.setChild(newItem);
		
		return this;
		
	}
	
	public NavigationBarItemBuilder addCommand(Command command, ItemCommandListener cmdListen){
		
		// Both values go to the item unchanged; build() wires them into the container.
		m_item.setCommand(command, cmdListen);
		return this;
	}
	
	public NavigationBarItemBuilder addCommand(Command command){
		
		m_item.setCommand(command);
		return this;
	}
	
	
	/**
	 * Finishes construction
	 * @return	The built NavigationBarItem object
	 */
	public NavigationBarItem build() {
		
		//Have NavigationBarItem build its components
		m_item.build();
		
		return m_item;
		
	}

}
