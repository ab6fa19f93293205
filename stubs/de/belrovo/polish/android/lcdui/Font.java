/* Stand-in for the missing de.belrovo.polish framework: the MIDP Font style constants the callers use. */
package de.belrovo.polish.android.lcdui;

public class Font {
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
}
