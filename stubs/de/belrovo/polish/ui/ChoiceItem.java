// Stand-in for the missing de.belrovo.polish framework: one entry of a ChoiceGroup; its selection is isSelected.
package de.belrovo.polish.ui;

import de.belrovo.polish.android.lcdui.Image;

public class ChoiceItem extends IconItem {
	public boolean isSelected;
	int choiceType;

	public ChoiceItem(String text, Image image, int choiceType, Style style) {
		super(text, image, style);
		this.choiceType = choiceType;
	}

	/** Sets the selection; notifies nobody. */
	public void select(boolean selected) {
		isSelected = selected;
	}

	/** The icons of the two states are not drawn headless. */
	public void setSelectedImage(Image image) {
	}

	public void setPlainImage(Image image) {
	}
}
