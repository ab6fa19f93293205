// Stand-in for the missing de.belrovo.polish framework: a background a style names (nothing is drawn).
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;
import de.belrovo.polish.ui.Color;

public class BorderedSimpleBackground extends Background {
	public BorderedSimpleBackground(Color color, Color borderColor, int borderWidth) {
	}
}
