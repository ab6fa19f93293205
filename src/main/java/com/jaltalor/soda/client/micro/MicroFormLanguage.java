/*
 * Lets the user pick the application language from the device's available locales. onShow builds a
 * navigation bar, with a back command only once the licence is accepted and otherwise a title and
 * an optional logo, then a single exclusive choice list, recording each locale in a table under
 * its list position. Selecting an entry loads that locale's translation file, stores the language
 * on the device and sends an OK command to the form's command listener. If loading fails, it
 * reloads the eng translation file, shows an error message and notifies the listener when the
 * message closes.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Hashtable;

public class MicroFormLanguage extends ModalForm implements ItemStateListener
{

    private ChoiceGroup cgLanguages;

    private MicroLocale m_selectedLocale;

    /**
     * Keys are Integer list positions matching the indexes of cgLanguages; onHide does not clear
     * it, but each showing puts the same keys again and replaces the old entries.
     */
    private Hashtable m_locales = new Hashtable();

    public MicroFormLanguage(ClientContext clientContext)
    {
        super(clientContext, StyleSheet.defaultformStyle);
    }

    public void onShow()
    {
        super.onShow();

        try
        {

            if (getClientContext().getClientDevice().hasAcceptedLicense())
            {
                // The back command is added to the form and also bound to the navigation bar's
                // left arrow.
                Command cmdOk = new Command(Locale.get(82), Command.BACK, 1);
                addCommand(cmdOk);

                NavigationBar naviBar = NavigationBarBuilder.start(1)
                        .addCenterItem(ItemFactory.createSingleStringItem(Locale.get(252), 0))
                        .addLeftItem(NavigationBarItemBuilder.start(0)
                                .addItem(ItemFactory.createSingleImageItem("icon_arrow_left")).addCommand(cmdOk).build())
                        .addLeftSeparator().build();
                appendTop(naviBar);
            }
            else
            {
                // Set the navigation bar
                NavigationBarBuilder naviBar = NavigationBarBuilder.start(2)
                        .addCenterItem(NavigationBarItemBuilder.start(4)
                                .addItem(ItemFactory.createSingleStringItem(Locale.get(252), 0)).build());
                if (BrandManager.showNaviLogo())
                    naviBar = naviBar.addRightItem(NavigationBarItemBuilder.start(1).addItem(ItemFactory.createSingleImageItemCenter("logo_navibar")).build());

                appendTop(naviBar.build());
            }

            // Any exception while building the list is printed and the form keeps whatever was
            // appended before it; the item state listener is still set afterwards.
            MicroLocales locales = getMicroClientDevice().getAvailableLocales();
            cgLanguages = new ChoiceGroup(Locale.get(74), ChoiceGroup.EXCLUSIVE, StyleSheet.defaultchoicegroupStyle);
            cgLanguages.setItemStateListener(this);

            for (int i = 0; i < locales.size(); i++)
            {
                MicroLocale locale = locales.get(i);
                ChoiceItem citem = new ChoiceItem(locale.getName(), null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivedefaultchoiceitemStyle);
                citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
                citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));

                UiAccess.appendChoiceGroupItem(cgLanguages, citem);
                // Integer keys compare by value, so the lookup with a new Integer built from the
                // selected index finds this entry.
                m_locales.put(new Integer(i), locale);
            }

            // Add it to form
            ContentContainer contentContainer = new ContentContainer();
            contentContainer.add(SectionBuilder.start()
                    .addRibbon()
                    .addItem(ItemFactory.createSingleCustomItem(cgLanguages))
                    .build());

            // Append the content
            appendCenter(contentContainer);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        setItemStateListener(this);

    }

    public void onHide()
    {
        deleteAll();
    }

    public void itemStateChanged(Item item)
    {
        if (item == cgLanguages)
        {
            m_selectedLocale = (MicroLocale)m_locales.get(new Integer(cgLanguages.getSelectedIndex()));
            try
            {
                // The file path is "/" plus the language code plus ".loc"; for a code xx it loads
                // "/xx.loc".
                de.belrovo.polish.util.Locale.loadTranslations("/" + m_selectedLocale.getLang() + ".loc");
                // The stored language changes only after the translations have loaded, so a failed
                // load leaves the device setting as it was.
                getMicroClientDevice().setApplicationLang(m_selectedLocale.getLang());

                CommandListener listener = UiAccess.cast(UiAccess.getCommandListener(this));

                if (listener != null)
                    listener.commandAction(new Command("Ok", Command.OK, 1), this);

            }
            catch (IOException ioe)
            {
                try
                {
                    // Puts back a translation set so that the interface keeps readable texts after
                    // the failure.
                    de.belrovo.polish.util.Locale.loadTranslations("/eng.loc");
                }
                catch (IOException ioe2)
                {
                    SODALogger.logError("Failed to revert app language due to language chnage failure", ioe2);
                }

                MicroFormMessage error = new MicroFormMessage(getClientContext(), "Failed to switch app language", 1, ioe);

                getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {

                    public void onClose()
                    {
                        // Closing the error message notifies the listener with an OK command, so
                        // the form closes the same way as after a successful switch.
                        if (UiAccess.getCommandListener(MicroFormLanguage.this) != null)
                            UiAccess.cast(UiAccess.getCommandListener(MicroFormLanguage.this)).commandAction(new Command(null, Command.OK, 1), MicroFormLanguage.this);
                    }

                });
            }
        }
    }

    public void dismiss()
    {
        // Dismissing counts as confirming the current language; no language is loaded and no
        // device setting is changed here.
        if (UiAccess.getCommandListener(this) != null)
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(new Command(null, Command.OK, 1), this);
    }

    public void enableNavigation()
    {
    }

    public void disableNavigation()
    {
    }

}
