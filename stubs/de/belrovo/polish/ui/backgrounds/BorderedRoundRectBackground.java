// Stand-in for the missing de.belrovo.polish framework: a background a style names (nothing is drawn).
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

public class BorderedRoundRectBackground extends Background {
	public BorderedRoundRectBackground(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
	}
}
