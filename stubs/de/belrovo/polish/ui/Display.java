// Stand-in for the missing de.belrovo.polish framework: the one display; it records the Displayable shown (nothing is painted).
package de.belrovo.polish.ui;

import android.content.res.Resources;

import de.belrovo.polish.android.midlet.MIDlet;

public class Display {
	private static final Display instance = new Display();
	/** Set from any thread (the client's engine threads too). */
	private volatile Displayable current;

	/**
	 * The MIDlet argument is ignored and every caller gets the same display, where MIDP gives each
	 * MIDlet its own.
	 */
	public static Display getDisplay(MIDlet midlet) {
		return instance;
	}

	public static Display getInstance() {
		return instance;
	}

	/** Shows d; the client runs its screens' onShow/onHide itself. */
	public void setCurrent(Displayable d) {
		current = d;
	}

	/** What setCurrent last got. */
	public Displayable getCurrent() {
		return current;
	}

	/** A touch screen. */
	public boolean hasPointerMotionEvents() {
		return true;
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public void requestRepaint() {
	}

	public boolean vibrate(int duration) {
		return false;
	}

	public boolean flashBacklight(int duration) {
		return false;
	}
}
