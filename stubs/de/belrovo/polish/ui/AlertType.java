// Stand-in for the missing de.belrovo.polish framework: alert sounds (headless: none is played).
package de.belrovo.polish.ui;

public class AlertType {
	public static final AlertType ALARM = new AlertType();

	public boolean playSound(Display display) {
		return false;
	}
}
