// Stand-in for the missing de.belrovo.polish framework: an ordered list of items (headless, nothing is laid out).
package de.belrovo.polish.ui;

import java.util.Vector;

public class Container extends Item {
	/** Told when the user scrolls to the end (never, headless). */
	public interface OnScrollBottomReachedListener {
		void onScrollBottomReached();

		void onScrollAvailable();
	}

	/** The children; subclasses may override size(), so this list is used internally. */
	Vector items = new Vector();
	/** The child that key and pointer events go to. */
	protected Item focusedItem;
	OnScrollBottomReachedListener scrollListener;

	public Container(boolean focusFirst) {
		this(focusFirst, null);
	}

	public Container(boolean focusFirst, Style style) {
		super(null, style);
	}

	public Container(Style style) {
		this(false, style);
	}

	public void add(Item item) {
		add(items.size(), item);
	}

	public void add(int index, Item item) {
		item.parent = this;
		items.insertElementAt(item, index);
	}

	public void add(String text) {
		add(text, null);
	}

	public void add(String text, Style style) {
		add(new StringItem(null, text, style));
	}

	public void set(int index, Item item) {
		detach(get(index));
		item.parent = this;
		items.setElementAt(item, index);
	}

	public Item get(int index) {
		return (Item) items.elementAt(index);
	}

	public Item remove(int index) {
		Item item = get(index);
		items.removeElementAt(index);
		detach(item);
		return item;
	}

	public boolean remove(Item item) {
		int i = items.indexOf(item);
		if (i < 0) {
			return false;
		}
		remove(i);
		return true;
	}

	public void clear() {
		while (!items.isEmpty()) {
			remove(items.size() - 1);
		}
	}

	private void detach(Item item) {
		if (item.parent == this) {
			item.parent = null;
		}
		if (item == focusedItem) {
			focusedItem = null;
		}
	}

	public int size() {
		return items.size();
	}

	/** The position of the item (identity), or -1. */
	public int indexOf(Item item) {
		return items.indexOf(item);
	}

	public Item[] getItems() {
		Item[] a = new Item[items.size()];
		items.copyInto(a);
		return a;
	}

	/** Sets the background on a copy of the style, so getStyle().background shows it. */
	public void setBackground(Background background) {
		style = style == null ? new Style() : new Style(style);
		style.background = background;
	}

	public void setOnScrollBottomReachedListener(OnScrollBottomReachedListener l) {
		scrollListener = l;
	}

	public static void SetScrollItemSelectOffset(int offset) {
	}

	public static void SetScrollDragOffset(int offset) {
	}

	// Events go to the focused child first, then to this container's own handling.
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		return (focusedItem != null && focusedItem.handleKeyPressed(keyCode, gameAction))
				|| super.handleKeyPressed(keyCode, gameAction);
	}

	protected boolean handleKeyReleased(int keyCode, int gameAction) {
		return (focusedItem != null && focusedItem.handleKeyReleased(keyCode, gameAction))
				|| super.handleKeyReleased(keyCode, gameAction);
	}

	protected boolean handlePointerPressed(int x, int y) {
		return (focusedItem != null && focusedItem.handlePointerPressed(x, y)) || super.handlePointerPressed(x, y);
	}

	protected boolean handlePointerReleased(int x, int y) {
		return (focusedItem != null && focusedItem.handlePointerReleased(x, y)) || super.handlePointerReleased(x, y);
	}
}
