// Stand-in for the missing de.belrovo.polish framework: a one-colour background (kept, not drawn).
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;
import de.belrovo.polish.ui.Color;

public class SimpleBackground extends Background {
	private int color;

	public SimpleBackground(int color) {
		this.color = color;
	}

	public SimpleBackground(Color color) {
		this.color = color.getColor();
	}

	public int getColor() {
		return color;
	}
}
