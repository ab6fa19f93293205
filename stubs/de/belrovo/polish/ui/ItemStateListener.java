// Stand-in for the missing de.belrovo.polish framework: told when a user changes an item's value.
package de.belrovo.polish.ui;

public interface ItemStateListener {
	void itemStateChanged(Item item);
}
