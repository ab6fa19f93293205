package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.StyleSheet;

/**
 * Extension of ChoiceGroup to handle ranking
 * <p>
 */
public class MicroRankChoiceGroup extends ChoiceGroup {
	/**
	 * Creates a new empty <code>MicroRankChoiceGroup</code>.
	 * 
	 * @param label The label.
	 */
	public MicroRankChoiceGroup(String label) {
		super(label, ChoiceGroup.MULTIPLE, StyleSheet.defaultchoicegroupStyle);
	}

	/**
	 * Extend to handle keypad numbers used to select ranks
	 * 1 toggles the first item, 2 the second and so on
	 */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		boolean processed = true;

		if (this.choiceType == ChoiceGroup.MULTIPLE) {
			// Keys '1' to '9' map to indexes 0 to 8, e.g. '3' toggles index 2; keys past the list
			// size are ignored but still reported as handled.
			if (keyCode >= '1' && keyCode <= '9') {
				int index = keyCode - '1';
	
				if (index < this.itemsList.size()) {
					this.setSelectedIndex(index, !this.isSelected(index));
					notifyStateChanged();
				}
			} else {
				processed = super.handleKeyPressed(keyCode, gameAction);
			}
		} else {
			processed = super.handleKeyPressed(keyCode, gameAction);
		}

		return processed;
	}
	
	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		boolean processed = super.handleKeyReleased(keyCode, gameAction);
				
		if (this.choiceType == ChoiceGroup.MULTIPLE) {
			// Fire on an item that ends up unselected raises an extra state change so the
			// unranking is noticed.
			if (this.getScreen().isGameActionFire(keyCode, gameAction)) {
				ChoiceItem choiceItem = (ChoiceItem)this.focusedItem;
				if (!choiceItem.isSelected) {
					notifyStateChanged();
				}
			}
		}

		return processed;
	}
}
