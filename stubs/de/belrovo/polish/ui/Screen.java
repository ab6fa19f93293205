// Stand-in for the missing de.belrovo.polish framework: a screen of items, kept headless as state (nothing is painted).
// Its focused item is the one that key presses and taps go to, as the framework does with the item under a tap.
package de.belrovo.polish.ui;

public abstract class Screen extends Displayable {
	/** The FIRE game action. */
	public static final int FIRE = 8;

	Style style;
	ItemStateListener itemStateListener;
	Item focusedItem;
	int scrollYOffset;
	final Object paintLock = new Object();

	protected Screen(Style style) {
		this.style = style == null ? new Style() : style;
	}

	public Style getStyle() {
		return style;
	}

	/** Told of every user change of an item on this screen. */
	public void setItemStateListener(ItemStateListener l) {
		itemStateListener = l;
	}

	public void removeAllCommands() {
		commands.removeAllElements();
	}

	public void requestRepaint() {
	}

	public void repaint() {
	}

	public boolean isGameActionFire(int keyCode, int gameAction) {
		return gameAction == FIRE;
	}

	public int getScrollYOffset() {
		return scrollYOffset;
	}

	public void setScrollYOffset(int offset, boolean smooth) {
		scrollYOffset = offset;
	}

	/** Focuses the item and, up its containers, the path to it. */
	void focus(Item item) {
		focusedItem = item;
		for (Item i = item; i != null && i.parent != null; i = i.parent) {
			i.parent.focusedItem = i;
		}
	}

	/** The focused item while it is still on this screen, or null. */
	Item getFocusedItem() {
		Item i = focusedItem;
		return i != null && i.getScreen() == this ? i : null;
	}

	/** The outermost container holding the focused item; events start there. */
	private Item root() {
		Item i = getFocusedItem();
		while (i != null && i.parent != null) {
			i = i.parent;
		}
		return i;
	}

	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		Item r = root();
		return r != null && r.handleKeyPressed(keyCode, gameAction);
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		Item r = root();
		return r != null && r.handleKeyReleased(keyCode, gameAction);
	}

	/** A key press by the user (gameAction FIRE for the select key). */
	public void keyPressed(int keyCode, int gameAction) {
		handleKeyPressed(keyCode, gameAction);
	}

	public void keyReleased(int keyCode, int gameAction) {
		handleKeyReleased(keyCode, gameAction);
	}

	/** A tap on the focused item starts; see pointerReleased. */
	public void pointerPressed(int x, int y) {
		Item r = root();
		if (r != null) {
			r.handlePointerPressed(x, y);
		}
	}

	/** A tap on the focused item ends: the item (or the nearest container) handles it. */
	public void pointerReleased(int x, int y) {
		Item r = root();
		if (r != null) {
			r.handlePointerReleased(x, y);
		}
	}
}
