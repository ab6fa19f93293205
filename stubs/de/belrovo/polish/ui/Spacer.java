// Stand-in for the missing de.belrovo.polish framework: an empty item that keeps space (nothing is laid out).
package de.belrovo.polish.ui;

public class Spacer extends Item {
	public Spacer(int minWidth, int minHeight) {
		super(null, null);
	}
}
