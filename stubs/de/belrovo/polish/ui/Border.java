// Stand-in for the missing de.belrovo.polish framework: base of the style borders (not drawn).
package de.belrovo.polish.ui;

public abstract class Border {
}
