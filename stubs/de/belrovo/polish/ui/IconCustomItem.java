// Stand-in for the missing de.belrovo.polish framework: a labelled text with an icon, used as a button.
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

public class IconCustomItem extends IconItem {
	public IconCustomItem(String label, String text, Image image, Style style) {
		super(text, image, style);
		this.label = label;
	}
}
