// Stand-in for the missing de.belrovo.polish framework: static access to screens, items and choice groups.
package de.belrovo.polish.ui;

public final class UiAccess {
	private UiAccess() {
	}

	public static CommandListener cast(CommandListener l) {
		return l;
	}

	public static Item cast(Item item) {
		return item;
	}

	public static Command cast(Command cmd) {
		return cmd;
	}

	/** The screen's CommandListener, or null. */
	public static CommandListener getCommandListener(Screen screen) {
		return screen.commandListener;
	}

	/** Gives the command to the screen's CommandListener, as a pick from the menu does. */
	public static void handleCommand(Screen screen, Command cmd) {
		CommandListener l = screen.commandListener;
		if (l != null) {
			l.commandAction(cmd, screen);
		}
	}

	/** Gives one of the item's commands to its ItemCommandListener. */
	public static boolean handleCommand(Item item, Command cmd) {
		return item.handleCommand(cmd);
	}

	public static boolean handleKeyPressed(Item item, int keyCode, int gameAction) {
		return item.handleKeyPressed(keyCode, gameAction);
	}

	public static boolean handleKeyReleased(Item item, int keyCode, int gameAction) {
		return item.handleKeyReleased(keyCode, gameAction);
	}

	public static boolean isSoftKey(int keyCode, int gameAction, Screen screen) {
		return false;
	}

	public static void removeAllCommands(Screen screen) {
		screen.removeAllCommands();
	}

	/** Sets the item's own ItemStateListener (null detaches). */
	public static void setItemStateListener(Item item, ItemStateListener l) {
		item.itemStateListener = l;
	}

	public static int appendChoiceGroupItem(ChoiceGroup group, ChoiceItem item) {
		return group.append(item, null);
	}

	public static ChoiceItem getChoiceGroupItem(ChoiceGroup group, int index) {
		return group.getItem(index);
	}

	/** The index of the group's focused item, or -1. */
	public static int getFocusedIndex(ChoiceGroup group) {
		return group.focusedItem == null ? -1 : group.items.indexOf(group.focusedItem);
	}

	/** Focuses the group's item at index; -1 (or any index out of range) clears the focus. */
	public static void focus(ChoiceGroup group, int index) {
		group.focusedItem = index >= 0 && index < group.items.size() ? group.get(index) : null;
	}

	/** The focused item, or null. */
	public static Item getFocusedItem(Screen screen) {
		return screen.getFocusedItem();
	}

	/** The index in the form's (centre) list of the entry holding the focused item, or -1. */
	public static int getFocusedIndex(Screen screen) {
		if (!(screen instanceof Form)) {
			return -1;
		}
		Container c = ((Form) screen).container;
		Item i = screen.getFocusedItem();
		while (i != null && i.parent != c) {
			i = i.parent;
		}
		return i == null ? -1 : c.items.indexOf(i);
	}

	/** Focuses the item (it then gets the user's keys and taps). */
	public static void focus(Screen screen, Item item) {
		screen.focus(item);
	}

	public static void setFocusedItem(Screen screen, Item item) {
		screen.focus(item);
	}

	/** A lock held while the screen's items are changed from other threads; never null. */
	public static Object getPaintLock(Screen screen) {
		return screen.paintLock;
	}
}
