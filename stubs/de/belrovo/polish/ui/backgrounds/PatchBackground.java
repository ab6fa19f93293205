// Stand-in for the missing de.belrovo.polish framework: a background a style names (nothing is drawn).
package de.belrovo.polish.ui.backgrounds;

import de.belrovo.polish.ui.Background;

public class PatchBackground extends Background {
	public PatchBackground(String url, int top, int bottom, int left, int right, boolean repeat) {
	}
}
