// Stand-in for the missing de.belrovo.polish framework: the base of all items, kept headless as state.
// It delivers commands and state changes as the framework would on a user's key press or tap, and paints nothing.
package de.belrovo.polish.ui;

import java.util.Vector;

public abstract class Item {
	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_RIGHT = 2;
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_VCENTER = 0x30;

	/** Told when the item moves on the screen (never, headless). */
	public interface ItemPositionChangeListener {
		void onPositionChange(Item item);
	}

	/** The container holding this item. */
	Container parent;
	/** Set on a screen's own containers only. */
	Screen screen;
	String label;
	Style style;
	Style focusedStyle;
	int layout;
	int appearanceMode;
	Vector commands = new Vector();
	protected Command defaultCommand;
	protected ItemCommandListener itemCommandListener;
	ItemStateListener itemStateListener;
	ItemPositionChangeListener positionListener;

	protected Item(String label, Style style) {
		this.label = label;
		this.style = style;
	}

	public String getLabel() {
		return label;
	}

	/** The command a tap or FIRE on this item activates; null disables activation. */
	public void setDefaultCommand(Command cmd) {
		defaultCommand = cmd;
	}

	public void setItemCommandListener(ItemCommandListener l) {
		itemCommandListener = l;
	}

	public void addCommand(Command cmd) {
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		commands.removeElement(cmd);
	}

	public void setStyle(Style style) {
		this.style = style;
		focusedStyle = null;
	}

	/** The style last set. */
	public Style getStyle() {
		return style;
	}

	/** Never null: a copy of the style's focused style (key 1), else of the style itself. */
	public Style getFocusedStyle() {
		if (focusedStyle == null) {
			Object f = style == null ? null : style.attributes.get(Integer.valueOf(1));
			focusedStyle = f instanceof Style ? new Style((Style) f) : style != null ? new Style(style) : new Style();
		}
		return focusedStyle;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setAppearanceMode(int mode) {
		appearanceMode = mode;
	}

	public void setItemStateListener(ItemStateListener l) {
		itemStateListener = l;
	}

	public void setItemPositionChangeListener(ItemPositionChangeListener l) {
		positionListener = l;
	}

	/**
	 * Reports a user's change of this item: to its own ItemStateListener, then to its
	 * screen's, each distinct listener once, always with this item.
	 */
	protected void notifyStateChanged() {
		ItemStateListener own = itemStateListener;
		if (own != null) {
			own.itemStateChanged(this);
		}
		Screen s = getScreen();
		ItemStateListener l = s == null ? null : s.itemStateListener;
		if (l != null && l != own) {
			l.itemStateChanged(this);
		}
	}

	/** The screen this item is on, or null. */
	public Screen getScreen() {
		Item i = this;
		while (i.parent != null) {
			i = i.parent;
		}
		return i.screen;
	}

	/**
	 * Activation: the default command goes to the ItemCommandListener, or without one
	 * to the screen's CommandListener. False when there is nothing to deliver.
	 */
	boolean fire() {
		Command c = defaultCommand;
		if (c == null) {
			return false;
		}
		if (itemCommandListener != null) {
			itemCommandListener.commandAction(c, this);
			return true;
		}
		Screen s = getScreen();
		CommandListener l = s == null ? null : s.commandListener;
		if (l == null) {
			return false;
		}
		l.commandAction(c, s);
		return true;
	}

	/** An item command (default or added) goes to the ItemCommandListener. */
	boolean handleCommand(Command c) {
		if (itemCommandListener == null || (c != defaultCommand && !commands.contains(c))) {
			return false;
		}
		itemCommandListener.commandAction(c, this);
		return true;
	}

	/** FIRE activates the item. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		return gameAction == Screen.FIRE && fire();
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		return false;
	}

	protected boolean handlePointerPressed(int x, int y) {
		return false;
	}

	/** A tap activates the item. */
	protected boolean handlePointerReleased(int x, int y) {
		return fire();
	}

	/** Headless, every point is inside the item. */
	public boolean isInItemArea(int x, int y) {
		return true;
	}

	public void requestInit() {
	}

	public void requestFullInit() {
	}

	// Headless geometry: nothing is laid out.
	public int getAbsoluteX() {
		return 0;
	}

	public int getAbsoluteY() {
		return 0;
	}

	public int getMarginLeft() {
		return 0;
	}

	public int getMarginTop() {
		return 0;
	}

	public int getBackgroundWidth() {
		return 0;
	}

	public int getBackgroundHeight() {
		return 0;
	}
}
