/*
 * Shows a modal message with an icon and a ribbon colour chosen by type, followed by an exclusive
 * list of the non-null options. Any change in that list reports the OK command to the form's
 * command listener, which can then read the chosen position with getSelected. The list is rebuilt
 * in each onShow and removed in onHide.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.ui.backgrounds.SimpleBackground;
import de.belrovo.polish.util.Locale;

public class MicroFormDialog extends ModalForm implements ItemStateListener
{

    public static final int TYPE_INFO = 0;

    public static final int TYPE_ERROR = 1;

    public static final int TYPE_WARNING = 2;

    private ChoiceGroup cg;

    private Command cmdOk;

    private int m_cancelIndex = -1;

    private String m_message;

    private String[] m_options;

    private int m_ribbonColor;

    private String m_iconName;

    public MicroFormDialog(ClientContext clientContext, String message, String[] options, int cancelIndex, int type)
    {
        super(clientContext, StyleSheet.dialogformStyle);
        m_message = message;
        m_options = options;
        m_cancelIndex = cancelIndex;

        // A type other than the three constants leaves the colour at 0 and the icon name null.
        switch (type)
        {
            case TYPE_INFO:
                m_ribbonColor = 0x57a0ff;
                m_iconName = "icon_question";
                break;
            case TYPE_ERROR:
                m_ribbonColor = 0xff5252;
                m_iconName = "icon_error";
                break;
            case TYPE_WARNING:
                m_ribbonColor = 0xfff45c;
                m_iconName = "icon_warning";
                break;

        }
    }

    /**
     * Choosing an option is itself the confirmation; the dialog has no separate OK button.
     */
    public void itemStateChanged(Item item)
    {
        if (item == cg)
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdOk, this);
    }

    public int getSelected()
    {
        // Positions count only the options actually appended, so null entries shift later options:
        // for {"A", null, "B"}, choosing "B" gives 1.
        return cg.getSelectedIndex();
    }

    public void dismiss()
    {
        // m_cancelIndex is applied as a position in the list, so with null options it must be
        // counted without the nulls.
        cg.setSelectedIndex(m_cancelIndex, true);
    }

    @Override
    public void onShow()
    {
        super.onShow();
        cmdOk = new Command(Locale.get(92), Command.OK, 1);

        cg = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.defaultchoicegroupStyle);

        int count = 0;
        for (int i = 0; i < m_options.length; i++)
        {
            if (m_options[i] == null)
                continue;

            // The first option gets the plain item style and every later one the top-border style,
            // so borders appear only between options.
            if (count != 0)
                cg.append(m_options[i], null, StyleSheet.dialogdefaultchoiceitemtopborderStyle);
            else
                cg.append(m_options[i], null, StyleSheet.dialogdefaultchoiceitemStyle);

            count++;
        }

        // Set the color
        getStyle().background = new SimpleBackground(m_ribbonColor);

        appendCenter((SectionBuilder.start(true).addRibbon(m_ribbonColor).removeShadow())
                .addItem(SectionItemBuilder.start().addLeftItem(ItemFactory.createSingleImageItemCenter(m_iconName)).addCenterItem(ItemFactory.createSingleStringItem(m_message)).build())
                .addItem(ItemFactory.createSingleCustomItem(cg)).build());

        setItemStateListener(this);
    }

    @Override
    public void onHide()
    {
        deleteAll();
    }

    @Override
    public void enableNavigation()
    {
    }

    @Override
    public void disableNavigation()
    {
    }
}
