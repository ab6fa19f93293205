// Stand-in for the missing de.belrovo.polish framework: a screen with one list of items.
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

public class Form extends Screen {
	Container container;

	/**
	 * The title is dropped here; MIDP shows it as the screen's title.
	 */
	public Form(String title, Style style) {
		super(style);
		container = newFrame();
	}

	/** A container whose items are on this screen. */
	Container newFrame() {
		Container c = new Container(false, null);
		c.screen = this;
		return c;
	}

	public int append(Item item) {
		container.add(item);
		return container.items.size() - 1;
	}

	public int append(Image image, Style style) {
		return append(new ImageItem(null, image, Item.LAYOUT_DEFAULT, null, style));
	}

	public Item get(int index) {
		return container.get(index);
	}

	public int size() {
		return container.items.size();
	}

	public void deleteAll() {
		container.clear();
	}
}
