// Stand-in for the missing de.belrovo.polish framework: a background a style names (nothing is drawn).
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

public class RoundRectBackground extends Background {
	public RoundRectBackground(int color, int arcWidth, int arcHeight) {
	}
}
