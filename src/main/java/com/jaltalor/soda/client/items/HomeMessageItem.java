package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;

public class HomeMessageItem extends BaseItem {

    private Container m_rootContainer;
    private StringItem m_unreadCounter;
    private boolean m_isEmpty = false;

    public HomeMessageItem(int unreadCount) {

        m_rootContainer = new Container(false, StyleSheet.homemessageitemrootcontainerStyle);
        m_unreadCounter = new StringItem(null, "" + unreadCount, StyleSheet.homemessageitemcounterStyle);

        // A zero count leaves the counter out of the container.
        if (unreadCount == 0) {
            m_isEmpty = true;
        }

        // add image item to the root container
        m_rootContainer.add(ItemFactory.createSingleImageItem("icon_message").getRoot());

        if (!m_isEmpty) {
            m_rootContainer.add(m_unreadCounter);
        }

    }

    /**
     * Updates the text only: it never adds or removes the counter, and m_isEmpty never goes back
     * to false.
     */
    public void setUnreadCount(int count) {
        m_unreadCounter.setText("" + count);

        if (count == 0) {
            m_isEmpty = true;
        }
    }

    public Item getRoot() {
        return m_rootContainer;
    }
}
