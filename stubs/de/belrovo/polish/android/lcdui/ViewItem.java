// Stand-in for the missing de.belrovo.polish framework: an item that holds a native Android view
// (headless: the view is kept, not placed on the screen).
package de.belrovo.polish.android.lcdui;

import android.view.View;
import android.view.ViewGroup;

import de.belrovo.polish.ui.Item;

public class ViewItem extends Item {
	private View view;

	/** Gives the view AndroidDisplay layout parameters if it has none. */
	public ViewItem(View view) {
		super(null, null);
		this.view = view;
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AndroidDisplay.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** The native view, e.g. the EditText a user types into. */
	public View getView() {
		return view;
	}
}
