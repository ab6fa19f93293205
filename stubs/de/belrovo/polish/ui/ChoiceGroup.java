// Stand-in for the missing de.belrovo.polish framework: a list of ChoiceItems with single (EXCLUSIVE, POPUP)
// or independent (MULTIPLE) selection. Programmatic changes notify nobody; a user's pick does.
package de.belrovo.polish.ui;

import java.util.Vector;

import de.belrovo.polish.android.lcdui.Image;

public class ChoiceGroup extends Container implements Choice {
	protected int choiceType;
	/** The choice items (the container's own list). */
	protected Vector itemsList;
	private boolean popupOpen;

	public ChoiceGroup(String label, int choiceType, Style style) {
		super(false, style);
		this.label = label;
		this.choiceType = choiceType;
		itemsList = items;
	}

	public int append(String text, Image image) {
		return append(text, image, null);
	}

	public int append(String text, Image image, Style style) {
		return append(new ChoiceItem(text, image, choiceType, style), style);
	}

	/** Adds the item (with the style, if not null) and returns its index. */
	public int append(ChoiceItem item, Style style) {
		if (style != null) {
			item.setStyle(style);
		}
		add(item);
		return items.size() - 1;
	}

	public void insert(int index, ChoiceItem item) {
		add(index, item);
	}

	public void delete(int index) {
		remove(index);
	}

	public void deleteAll() {
		clear();
	}

	public ChoiceItem getItem(int index) {
		return (ChoiceItem) get(index);
	}

	/**
	 * This returns the first selected item for a MULTIPLE group too, where MIDP always returns -1
	 * for MULTIPLE.
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).isSelected) {
				return i;
			}
		}
		return -1;
	}

	/** Selecting in an EXCLUSIVE or POPUP group clears the others. */
	public void setSelectedIndex(int index, boolean selected) {
		// Deselecting in an EXCLUSIVE or POPUP group takes effect here and can leave nothing
		// selected; MIDP ignores that call.
		if (selected && choiceType != MULTIPLE) {
			for (int i = 0; i < items.size(); i++) {
				getItem(i).select(false);
			}
		}
		getItem(index).select(selected);
	}

	public boolean isSelected(int index) {
		return getItem(index).isSelected;
	}

	/** Fills flags with the selection and returns the number selected. */
	public int getSelectedFlags(boolean[] flags) {
		int n = 0;
		for (int i = 0; i < items.size() && i < flags.length; i++) {
			flags[i] = getItem(i).isSelected;
			if (flags[i]) {
				n++;
			}
		}
		return n;
	}

	public void setSelectedFlags(boolean[] flags) {
		// Flags are applied one by one, so an EXCLUSIVE group can end with several items selected
		// or none, unlike MIDP.
		for (int i = 0; i < items.size() && i < flags.length; i++) {
			getItem(i).select(flags[i]);
		}
	}

	public void openPopup() {
		popupOpen = true;
	}

	public boolean isPopupClosed() {
		return !popupOpen;
	}

	public void hideNotify() {
		popupOpen = false;
	}

	/**
	 * A user's pick of the focused item: selects it (toggles it in a MULTIPLE group) and
	 * notifies. On the key path a MULTIPLE deselection is not notified here: the client's
	 * MULTIPLE groups report it themselves after the FIRE key is released.
	 */
	private boolean pick(boolean key) {
		if (focusedItem == null) {
			return false;
		}
		ChoiceItem item = (ChoiceItem) focusedItem;
		boolean selected = choiceType != MULTIPLE || !item.isSelected;
		setSelectedIndex(items.indexOf(item), selected);
		popupOpen = false;
		if (selected || !key) {
			notifyStateChanged();
		}
		return true;
	}

	/** FIRE picks the focused item. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		return (gameAction == Screen.FIRE && pick(true)) || super.handleKeyPressed(keyCode, gameAction);
	}

	/** A tap picks the focused item (the one tapped). */
	protected boolean handlePointerReleased(int x, int y) {
		return pick(false) || super.handlePointerReleased(x, y);
	}
}
