// Stand-in for the missing de.belrovo.polish framework: an item showing an image (kept, not drawn).
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

public class ImageItem extends Item {
	Image image;
	String altText;

	public ImageItem(String label, Image image, int layout, String altText) {
		this(label, image, layout, altText, null);
	}

	public ImageItem(String label, Image image, int layout, String altText, Style style) {
		super(label, style);
		this.image = image;
		this.layout = layout;
		this.altText = altText;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
