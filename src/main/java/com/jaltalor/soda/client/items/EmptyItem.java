/*
 * Blank filler item whose root is a Spacer of the given width and height.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;

public class EmptyItem extends BaseItem {

	private Spacer m_spacer;

	public EmptyItem(int width, int height) {
		m_spacer = new Spacer(width, height);
	}

	public Item getRoot() {
		return m_spacer;
	}
}
