package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.StyleSheet;

/**
 * Handles Popup display. This differs in behaviour to rank choice group
 * in how it deals with selections.
 * <p>
 */
public class MicroPopupChoiceGroup extends ChoiceGroup {
	private ChoiceItem unselected = null;

	/**
	 * Creates a new empty <code>MicroPopupChoiceGroup</code>.
	 * 
	 * @param label The label.
	 */
	public MicroPopupChoiceGroup(String label) {
		super(label, ChoiceGroup.POPUP, StyleSheet.popupchoicegroupStyle);
		
		// The blank placeholder shown while nothing is chosen; it is always kept at index 0 when
		// present.
		unselected = new ChoiceItem("", null, this.choiceType, 
									StyleSheet.popupchoiceitemStyle);
	}

	@Override
	public void openPopup() {
        // The placeholder is dropped before opening so it never appears as a choice in the popup
        // list.
        ChoiceItem citem = (ChoiceItem)getItem(0);
        
        if (citem == this.unselected) {
            delete(0);
        }
        
		super.openPopup();
	}
	
	/**
	 * Closes the open popup when an otherwise unhandled fire action
	 * is released.
	 */
	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		boolean processed = super.handleKeyReleased(keyCode, gameAction);
			
		// Only fire releases that the base class left unhandled close the popup while it is open.
		if (!processed && !isPopupClosed() &&
			this.getScreen().isGameActionFire(keyCode, gameAction)) {
			
			hideNotify();
			processed = true;
		}

		return processed;
	}
	
	public void showUnselected() {

		// Inserts the placeholder only if it is not already first, so repeated calls never add a
		// second copy.
		if (this.size()>0) {
	        ChoiceItem citem = (ChoiceItem)getItem(0);
	        if (citem!=unselected) {
	        	this.insert(0, unselected);
	        	this.setSelectedIndex(0, true);    
	        }
		} else {
        	this.insert(0, unselected);
        	this.setSelectedIndex(0, true);		
		}
	}

	public boolean isUnselected() {
		boolean unsel = false;
		// An empty group counts as selected here, since there is no placeholder at index 0.
		if (this.size()>0) {
	        ChoiceItem citem = (ChoiceItem)getItem(0);
	        if (citem==unselected) {
	        	unsel = true;
	        }
		}
		
		return unsel;
	}
}
