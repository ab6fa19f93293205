/*
 * Bottom padding item: a Spacer(0, 25) with the emptybottombufferitem style, returned as its root
 * widget.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public class EmptyBottomBufferItem extends BaseItem {

	private Spacer m_spacer;

	public EmptyBottomBufferItem() {
		Style style = new Style(StyleSheet.emptybottombufferitemStyle);
		m_spacer = new Spacer(0, 25);
		m_spacer.setStyle(style);
	}

	public Item getRoot() {
		return m_spacer;
	}
}
