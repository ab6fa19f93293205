// Stand-in for the missing de.belrovo.polish framework: the Android side of the display (headless: it draws nothing).
package de.belrovo.polish.android.lcdui;

import android.view.ViewGroup;

import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Screen;

public class AndroidDisplay {
	/** Layout parameters of the native views that ViewItems hold. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private static final AndroidDisplay instance = new AndroidDisplay();

	public static AndroidDisplay getInstance() {
		return instance;
	}

	/** The current Displayable if it is a Screen, else null. */
	public Screen getCurrentPolishScreen() {
		Displayable d = Display.getInstance().getCurrent();
		return d instanceof Screen ? (Screen) d : null;
	}

	public void invalidate() {
	}
}
