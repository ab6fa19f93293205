package com.jaltalor.soda.client.items;

/**
 * Builder to help construct NavigationBar objects
 *
 */
public class NavigationBarBuilder {

	/**
	 * Each builder owns one bar; build() adds children to it, so calling build() twice adds them
	 * again.
	 */
	private NavigationBar m_bar;
	
	
	/**
	 * Constructs with default type and with shadow
	 */
	public NavigationBarBuilder() {
		
		// Uses the two-argument constructor path with a drop shadow of true, which the bar
		// ignores.
		this(NavigationBar.TYPE_DEFAULT);
		
	}
	
	
	/**
	 * Constructs with a specified type and with shadow
	 */
	public NavigationBarBuilder(int type) {

		m_bar = new NavigationBar(type);
		
	}


	/**
	 * Constructs with a specified type and a choice for shadow
	 */
	public NavigationBarBuilder(int type, boolean dropShadow) {

		m_bar = new NavigationBar(type, dropShadow);
		
	}
	
	
	/**
	 * Starts building a NavigationBar
	 * 
	 * @return	Prepared NavigationBarBuilder object
	 */
	public static NavigationBarBuilder start() {
		
		return new NavigationBarBuilder();
		
	}
	
	
	/**
	 * Starts building a NavigationBar with a specific type and
	 * drop shadow choice
	 */
	public static NavigationBarBuilder start(int type, boolean dropShadow) {
		
		return new NavigationBarBuilder(type, dropShadow);
		
	}
	
	
	/**
	 * Starts building a NavigationBar with a specific type
	 *
	 * @return	Prepared NavigationBarBuilder object
	 */
	public static NavigationBarBuilder start(int type) {
		
		return new NavigationBarBuilder(type);
		
	}
	
	
	/**
	 * Adds a left item in the navigation bar
	 * @param newItem	User's item
	 */
	public NavigationBarBuilder addLeftItem(BaseItem newItem) {
		
		// Dropped silently when the bar type has no left column.
		m_bar.setItem(NavigationBar.ITEM_LEFT, newItem);
		
		return this;
		
	}
	

	/**
	 * Adds a center item in the navigation bar
	 * @param newItem	User's item
	 */
	public NavigationBarBuilder addCenterItem(BaseItem newItem) {
		
		m_bar.setItem(NavigationBar.ITEM_CENTER, newItem);
		
		return this;
		
	}
	

	/**
	 * Adds a right item in the navigation bar
	 * @param newItem	User's item
	 */
	public NavigationBarBuilder addRightItem(BaseItem newItem) {
		
		// Dropped silently for left-button-only and two-column bars.
		m_bar.setItem(NavigationBar.ITEM_RIGHT, newItem);

		return this;
		
	}
	
	
	/**
	 * Removes a left item from the navigation bar
	 */
	public NavigationBarBuilder removeLeftItem() {
		
		m_bar.setItem(NavigationBar.ITEM_LEFT, null);
		
		return this;
		
	}
	
	/**
	 * Removes a center item in the navigation bar
	 */
	public NavigationBarBuilder removeCenterItem() {
		
		m_bar.setItem(NavigationBar.ITEM_CENTER, null);

		return this;
		
	}
	

	/**
	 * Removes a right item in the navigation bar
	 */
	public NavigationBarBuilder removeRightItem() {
		
		m_bar.setItem(NavigationBar.ITEM_RIGHT, null);
		
		return this;
		
	}
	
	
	/**
	 * Adds a vertical separator to the left of the center item
	 */
	public NavigationBarBuilder addLeftSeparator() {
		
		m_bar.setSeparator(NavigationBar.SEPARATOR_LFET, true);
		
		return this;
		
	}
	
	
	/**
	 * Adds a vertical separator to the right of the center item
	 */
	public NavigationBarBuilder addRightSeparator() {
		
		m_bar.setSeparator(NavigationBar.SEPARATOR_RIGHT, true);
		
		return this;
		
	}
	
	
	/**
	 * Adds a vertical separator to both sides of the center item
	 */
	public NavigationBarBuilder addAllSeparators() {
		
		// For two-column bars this can still enable the right separator, unlike addRightSeparator.
		m_bar.setSeparator(NavigationBar.SEPARATOR_BOTH, true);
		
		return this;
		
	}
	
	
	/**
	 * Removes a left separator from the center item
	 */
	public NavigationBarBuilder removeLeftSeparator() {
		
		m_bar.setSeparator(NavigationBar.SEPARATOR_LFET, false);
		
		return this;
		
	}
	
	
	/**
	 * Removes a right separator from the center item
	 */
	public NavigationBarBuilder removeRightSeparator() {
		
		m_bar.setSeparator(NavigationBar.SEPARATOR_RIGHT, false);
		
		return this;
		
	}
	
	
	/**
	 * Removes separators from both sides of the center item
	 */
	public NavigationBarBuilder removeAllSeparators() {
		
		m_bar.setSeparator(NavigationBar.SEPARATOR_BOTH, false);
		
		return this;
		
	}
	
	
	/**
	 * Finishes construction
	 * @return	The built NavigationBar object
	 */
	public NavigationBar build() {
		
		//Have NavigationBar build its components
		m_bar.build();
		
		// Returns the same bar on every call.
		return m_bar;
		
	}

}
