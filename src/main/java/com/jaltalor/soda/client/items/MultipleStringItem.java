package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * StringItem fit to several use cases which have a primary line of text
 * and additional details below it.  Is a wrapper around (normally) one or
 * two StringItem objects which are contained within one vertical Container.
 * 
 * The first text is called the "header", the optional second text is called
 * the "sub header"; both are shown side by side in a two column container.
 * Info items added are rows of additional details below them.
 *
 */
public class MultipleStringItem extends BaseItem {
	
	//Internal components
	private Container m_rootContainer;  //Root item container
	private Container m_multiHeaderContainer;
	private StringItem m_headerItem;    //Header item
	private StringItem m_subHeaderItem; //Sub header item
	
	/**
	 * Defaults item to no sub header item.
	 * 
	 * @param	header	Header item's text.
	 */
	public MultipleStringItem(String header) {
		
		//Root item
		m_rootContainer = new Container(false, StyleSheet.multiplestringitemrootStyle);

		//Header item
		m_headerItem = new StringItem(null, header, StyleSheet.singlestringitemcontentStyle);
		
		//Add components
		m_rootContainer.add(m_headerItem);
		
	}
	
	
	/**
	 * Full constructor with header and sub-header
	 * 
	 * @param header		Header item's text
	 * @param subHeader		Sub header item's text
	 * @param leftWidth		Column widths of the header and sub header
	 */
	public MultipleStringItem(String header, String subHeader, String leftWidth) {
		
		//Root item
		m_rootContainer = new Container(false, StyleSheet.multiplestringitemrootStyle);
		
		//Header-sub header container (two columns with the given widths)
		Style style = new Style(StyleSheet.multiplestringmultiheadercontainerStyle);
		// Column count for the header row: header in the first column, sub header in the second.
		style.addAttribute(4, new Integer(2));
		// leftWidth is passed through unchanged as the column width list for the two columns.
		style.addAttribute(5, leftWidth);
		m_multiHeaderContainer = new Container(false, style);
		
		//Header item
		m_headerItem = new StringItem(null, header, StyleSheet.singlestringitemcontentStyle);
		// Header and sub header sit side by side in this container, so the root holds only one
		// child before any info rows.
		m_multiHeaderContainer.add(m_headerItem);
		
		//Sub header item
		m_subHeaderItem = new StringItem(null, subHeader, StyleSheet.singlestringitemcontentStyle);
		m_multiHeaderContainer.add(m_subHeaderItem);
		
		//Add columns container
		m_rootContainer.add(m_multiHeaderContainer);
		
	}
	
	
	/**
	 * Adds an info item at the bottom of the root container
	 * 
	 * @param	Info item's text
	 */
	public void addInfo(String info) {
					
		//Create item
		StringItem item = new StringItem(null, info, StyleSheet.multiplestringiteminfoStyle);
						
		//Add to root container
		m_rootContainer.add(item);
		
	}


	/**
	 * Sets the sub-header's text content, if there is a sub header.
	 */
	public void setSubHeaderText(String newText) {
		
		// Only the full constructor creates a sub header; with the single-text constructor this
		// call does nothing.
		if (m_subHeaderItem != null)
			m_subHeaderItem.setText(newText);
		
	}

	
	/**
	 * Returns the sub header item.  For accessing the sub-header for the purpose of styling only.
	 * 
	 * @return		Sub-header item if one exists, otherwise null
	 */
	public StringItem getSubHeaderItem() {
		
		// Null when the single-text constructor was used.
		return m_subHeaderItem;
		
	}
	
	
	/**
	 * Sets the primary string item's text content.
	 */
	public void setHeaderText(String newText) {
	
		// Always non-null, since both constructors create the header item.
		m_headerItem.setText(newText);
		
	}
	
	
	/**
	 * Returns the primary string item.  For accessing the primary string for the purpose of styling only.
	 * 
	 * @return		Primary string item
	 */
	public StringItem getHeaderItem() {
		
		return m_headerItem;
		
	}
	

	/**
	 * Sets the info item's text at a given index
	 */
	public void setInfoText(int index, String text) {
		
		((StringItem)m_rootContainer.get(index + 1)).setText(text);

	}
	
	
	/**
	 * Has no effect; use setStyle() directly on the StringItem.
	 */
	public void setInfoColor(int index, int color) {

		
	}
	
	
	/**
	 * Removes the item at the given index of the root container
	 * 
	 * @param	Index in the root container
	 */
	public void removeInfoItem(int index) {
		
		// Index counts from the root container, not from the info rows: index 0 is the header (or
		// header row) itself, so info row n is removed with n + 1.
		m_rootContainer.remove(index);
		
	}
	
	
	/**
	 * Removes all items after the first one, starting from the last.
	 */
	public void clearInfoItem() {
		
		// Runs from the end down to index 1 so removals never shift an index still to be visited,
		// and index 0, the header, stays.
		for (int i = m_rootContainer.size() - 1; i >= 1; i--)
			removeInfoItem(i);

	}
	
	
	/**
	 * Returns the info item at index
	 * 
	 * @param index		Index of the info item
	 * @return			Info item at index, or null if there is none
	 */
	public StringItem getInfoItem(int index) {
		
		// Info rows start at root index 1, so info index 2 needs at least 4 children; an index
		// past the end gives null instead of failing.
		return m_rootContainer.size() > index + 1 ? (StringItem)(m_rootContainer.get(index + 1)) : null;
		
	}
	
	
	/**
	 * Returns the container that holds this item
	 */
	public Item getRoot() {
		
		return m_rootContainer;
		
	}

}
