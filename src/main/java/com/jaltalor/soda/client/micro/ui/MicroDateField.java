/*
 * A date field that ignores a pointer press and acts on the release instead. On release, or on the
 * fire key, it runs its default command through the item command listener when both are set.
 * Otherwise the base DateField handles keys.
 */
package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.ui.DateField;
import de.belrovo.polish.ui.Style;

public class MicroDateField extends DateField {
	
	public MicroDateField(String label, int input) {
		super(label, input);
	}

    public MicroDateField( String label, int input, Style style )
    {
      super(label, input, style );
    }
    
	/**
	 * Returning false leaves the press unconsumed, so the field does not open its normal editor on
	 * touch.
	 */
	protected boolean handlePointerPressed(int x, int y) {
		return false;
	}
	    
	protected boolean handlePointerReleased(int x, int y) {
		boolean result = false;
		if (this.defaultCommand != null && this.itemCommandListener != null) {
			this.itemCommandListener.commandAction( this.defaultCommand, this );
			result = true;
		}
		return result;		
	}
	
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		boolean result = false;
		if (getScreen().isGameActionFire( keyCode, gameAction ) 
			 	&& this.defaultCommand != null && this.itemCommandListener != null) {	
				this.itemCommandListener.commandAction( this.defaultCommand, this );
				result = true;
		} else {
			// Non-fire keys, and a fire key with no command or listener set, keep the normal
			// DateField handling.
			result = super.handleKeyPressed(keyCode, gameAction);
		}
		return result;
	}
}
