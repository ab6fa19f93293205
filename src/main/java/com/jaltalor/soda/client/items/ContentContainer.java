/*
 * Stacks BaseItems in one root container and keeps a parallel Vector of the items. Each add puts a
 * Spacer(0, 6) before the item's widget, so item i's widget sits at root index 2i+1 until items
 * are hidden or removed. Removing, hiding and showing find the widget's index and adjust the
 * spacer just before it.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.StyleSheet;

import java.util.Enumeration;
import java.util.Vector;

public class ContentContainer extends BaseItem {

    private Container m_rootContainer =
            new Container(false, StyleSheet.contentrootcontainerStyle);
    private Vector m_sectionList = new Vector();

    public Enumeration getChildren() {
        return m_sectionList.elements();
    }

    public Item getRoot() {
        return m_rootContainer;
    }

    public int size() {
        return m_sectionList.size();
    }

    public BaseItem getChild(int index) {
        return (BaseItem) m_sectionList.elementAt(index);
    }

    /**
     * Finds the item by its widget, not by list position. The list entry is dropped even when
     * immediately is false, and then the widgets stay on screen. Removing index-1 first drops the
     * spacer; the widget shifts down one place but is then removed by reference.
     */
    public void removeChild(BaseItem item, boolean immediately) {
        int index = m_rootContainer.indexOf(item.getRoot());
        if (index > -1) {
            m_sectionList.removeElement(item);
            if (immediately) {
                if (index != 0) {
                    m_rootContainer.remove(index - 1);
                }
                m_rootContainer.remove(item.getRoot());
            }
        }
    }

    /**
     * startIndex and endIndex must both be below size-1, and either toEnd is set or endIndex >=
     * startIndex, or nothing happens. Without toEnd, endIndex is exclusive: with size 5, start 1
     * and end 3, positions 1 and 2 go. With toEnd and start 1, four items go.
     */
    public void removeChildren(int startIndex, int endIndex, boolean toEnd, boolean immediately) {
        if ((m_sectionList.size() - 1 > startIndex) && (m_sectionList.size() - 1 > endIndex) && ((toEnd == true) || (endIndex >= startIndex))) {
            int itemCountToRemove;

            if (toEnd) {
                itemCountToRemove = m_sectionList.size() - startIndex;
            } else {
                itemCountToRemove = endIndex - startIndex;
            }

            for (int i = 0; i < itemCountToRemove; i++) {
                // Always reads startIndex, because each removal shifts the later items down one
                // place.
                BaseItem item = (BaseItem) m_sectionList.elementAt(startIndex);
                removeChild(item, immediately);
            }
        }
    }

    /**
     * Removes only the spacer before the item; its own widget stays. At index 0 there is no
     * spacer, so nothing changes and the visibility is not set.
     */
    public void hideChild(BaseItem item) {
        int index = m_rootContainer.indexOf(item.getRoot());
        if (index > 0) {
            item.setVisibility(VISIBILITY_HIDE);
            m_rootContainer.remove(index - 1);
        }
    }

    /**
     * Reinserts a spacer at the widget's current index, which pushes the widget one place down.
     * Example: a widget at 2 after hiding ends at 3, with the spacer at 2 as before.
     */
    public void showChild(BaseItem item) {
        int index = m_rootContainer.indexOf(item.getRoot());
        if (index > -1) {
            item.setVisibility(VISIBILITY_SHOW);
            if (index > 0) {
                m_rootContainer.add(index, new Spacer(0, 6));
            }
        }
    }

    public void add(BaseItem item) {
        m_sectionList.addElement(item);
        m_rootContainer.add(new Spacer(0, 6));
        m_rootContainer.add(item.getRoot());
    }
}
