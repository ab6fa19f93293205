// Stand-in for the missing de.belrovo.polish framework: base of the style backgrounds (not drawn).
package de.belrovo.polish.ui;

public abstract class Background {
}
