// Stand-in for the missing de.belrovo.polish framework: a text with an icon (kept, not drawn).
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

public class IconItem extends StringItem {
	Image image;

	public IconItem(String text, Image image, Style style) {
		super(null, text, style);
		this.image = image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
