/*
 * Bar whose root container holds a Spacer(0, 15) followed by the content item's widget. Hiding
 * clears the container. Showing again, only from the hidden state, re-adds the spacer and the
 * content on a new thread and then requests a full init.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public class FooterBar extends BaseItem {

    private Container m_rootContainer;
    private BaseItem m_contentItem;
    private Spacer m_rootHeightSpacer;

    public FooterBar() {
        Style style = new Style(StyleSheet.navibarcontainerStyle);
        style.addAttribute(5, "0%,99%");
        style.addAttribute(4, new Integer(2));
        m_rootContainer = new Container(false, style);
        m_rootHeightSpacer = new Spacer(0, 15);
        m_rootContainer.add(m_rootHeightSpacer);
    }

    public void setItem(BaseItem item) {
        m_contentItem = item;
        // Each call appends another widget; the previous content widget stays in the container.
        m_rootContainer.add(m_contentItem.getRoot());
    }

    /**
     * SHOW on a bar that is already shown is ignored, so the spacer is never added twice. Other
     * codes change nothing.
     */
    public void setVisibility(int visibility) {
        if ((visibility == BaseItem.VISIBILITY_SHOW) && (getVisibility() == BaseItem.VISIBILITY_HIDE)) {
            Thread update = new Thread(new Runnable() {
                public void run() {
                    m_rootContainer.add(m_rootHeightSpacer);
                    if (m_contentItem != null) {
                        m_rootContainer.add(m_contentItem.getRoot());
                    }
                    m_rootContainer.requestFullInit();
                }
            });
            update.start();
            // The flag is set at once, possibly before the thread has rebuilt the container.
            super.setVisibility(visibility);
        }

        if (visibility == BaseItem.VISIBILITY_HIDE) {
            m_rootContainer.clear();
            super.setVisibility(visibility);
        }
    }

    public Item getRoot() {
        return m_rootContainer;
    }
}
