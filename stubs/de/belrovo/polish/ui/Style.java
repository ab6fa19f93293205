// Stand-in for the missing de.belrovo.polish framework: a style, kept as plain state (nothing is drawn).
package de.belrovo.polish.ui;

import java.util.Hashtable;

public class Style {
	public static final Boolean TRUE = Boolean.TRUE;
	public static final Boolean FALSE = Boolean.FALSE;
	/** Scale factor the client sets for the screen density. */
	public static float ANDROID_RESIZE_FACTOR = 1f;

	String name;
	public int layout;
	public Background background;
	Border border;
	/** Attribute values by Integer key. */
	Hashtable attributes = new Hashtable();

	public Style() {
	}

	/** A copy that can be changed without touching the original. */
	public Style(Style s) {
		name = s.name;
		layout = s.layout;
		background = s.background;
		border = s.border;
		attributes = (Hashtable) s.attributes.clone();
	}

	/** keys[i] goes with values[i]; either array may be null. */
	public Style(String name, int layout, Background background, Border border, short[] keys, Object[] values) {
		this.name = name;
		this.layout = layout;
		this.background = background;
		this.border = border;
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				addAttribute(keys[i], values[i]);
			}
		}
	}

	public void addAttribute(int key, Object value) {
		attributes.put(Integer.valueOf(key), value);
	}
}
