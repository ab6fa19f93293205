// Stand-in for the missing de.belrovo.polish framework: a border a style names (nothing is drawn).
package de.belrovo.polish.ui.borders;

import de.belrovo.polish.ui.Border;

public class TopBorder extends Border {
	public TopBorder(int color, int width) {
	}
}
