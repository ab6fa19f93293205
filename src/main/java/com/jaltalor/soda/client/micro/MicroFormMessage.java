package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidDownloadItem;
import com.jaltalor.soda.client.items.BaseItem;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.ModalButtonItem;
import com.jaltalor.soda.client.items.ModalButtonItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

/**
 * The modal MessageForm shows a message with an optional icon, an optional item and an optional button.
 */
public class MicroFormMessage extends ModalForm {

    public static final int TYPE_INFO = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_GENERAL = 3;
    public static final int TYPE_PROCESSING = 4;
    public static final String ID_SYNCCHECK = "synccheck";

    private String m_modalID = "";
    private int m_ribbonColor;
    private String m_iconName;
    private String m_message;
    private String m_buttonLabel;
    private boolean m_showButton = true;
    private BaseItem m_subItem;
    private ModalButtonItem m_btnOK;
    private Section m_mainSection;
    private AndroidDownloadItem m_downloadItem;
    private Command cmdOk;

    /**
     * Creates a new MicroFormMessage with the given message and showButton
     * @param client The ClientContext
     * @param message The message text to display
     * @param showButton True if a button should be shown [OK], False otherwise
     * @param type The message type (info, error, warning, general, processing)
     */
    public MicroFormMessage(ClientContext client, String message, boolean showButton, int type) {
        // The type decides the ribbon colour and icon; a type outside TYPE_INFO to TYPE_PROCESSING
        // matches no case, leaving the colour 0 and the icon name null, so the header then shows
        // the message without an icon.
        super(client, StyleSheet.modalformStyle);
        m_message = message;
        m_showButton = showButton;
        switch (type) {
            case TYPE_INFO:
                m_ribbonColor = 0x57a0ff;
                m_iconName = "icon_info";
                break;
            case TYPE_ERROR:
                m_ribbonColor = 0xff5252;
                m_iconName = "icon_error";
                break;
            case TYPE_WARNING:
                m_ribbonColor = 0xfff45c;
                m_iconName = "icon_warning";
                break;
            case TYPE_GENERAL:
                m_ribbonColor = 0x8f8f8f;
                // An empty icon name makes onShow lay the header out as a centred string with no
                // left image.
                m_iconName = "";
                break;
            case TYPE_PROCESSING:
                m_ribbonColor = 0x57a0ff;
                m_iconName = "icon_hourglass";
                break;
        }
    }

    /**
     * Creates a new MicroFormMessage with the given message and a button
     * @param client The ClientContext
     * @param message The message text to display
     * @param type The message type (info, error, warning, general, processing)
     */
    public MicroFormMessage(ClientContext client, String message, int type) {
        this(client, message, true, type);
    }

    /**
     * Creates a new MicroFormMessage with the given message and logs the passed exception
     * @param client The ClientContext
     * @param message The message text to display
     * @param type The message type (info, error, warning, general, processing)
     * @param e The exception causing this modal message
     */
    public MicroFormMessage(ClientContext client, String message, int type, Exception e) {
        this(client, message, true, type);
        // Logs with the message text as context; the form still shows an OK button like the plain
        // constructor.
        SODALogger.logError(client, message, e);
    }

    /**
     * Creates a new MicroFormMessage with the given message and an overriding button text (instead of "OK").
     * @param client The ClientContext
     * @param message The message text to display
     * @param type The message type (info, error, warning, general, processing)
     * @param buttonLabel The text to be displayed on the button
     */
    public MicroFormMessage(ClientContext client, String message, int type, String buttonLabel) {
        this(client, message, true, type);
        // Stored only; onShow gives it priority over both the default and the download labels when
        // it is non-empty.
        m_buttonLabel = buttonLabel;
    }

    /**
     * Creates a new MicroFormMessage with the given message and item
     * @param client The ClientContext
     * @param message The message text to display
     * @param item The item to show
     */
    public MicroFormMessage(ClientContext client, String message, BaseItem item) {
        this(client, message, true, MicroFormMessage.TYPE_GENERAL);
        m_subItem = item;
    }

    /**
     * Creates a new MicroFormMessage with the given message and download item
     * @param client The ClientContext
     * @param message The message text to display
     * @param item The item to show
     * @param showButton True if a button is to be shown
     */
    public MicroFormMessage(ClientContext client, String message, AndroidDownloadItem item, boolean showButton) {
        // Shown as a general message with no icon; the download item's own state decides when the
        // button is visible.
        this(client, message, showButton, MicroFormMessage.TYPE_GENERAL);
        m_downloadItem = item;

    }

    /**
     * Called when the MessageForm is displayed. Initializes the form.
     */
    @Override
    public void onShow() {
        super.onShow();
        // Everything is collected on one builder and built once at the end, so the order of the
        // addItem calls is the on-screen order: header, download item, sub item, button.
        SectionBuilder sectionBuilder = SectionBuilder.start(true).addRibbon(m_ribbonColor).removeShadow();
        // A null or empty message leaves out the header row entirely rather than showing a blank
        // row.
        if (m_message != null && m_message.length() > 0) {
            SectionItem headerItem;
            if (m_iconName == null || m_iconName.length() == 0) {
                // With no icon the header item is started with 3 instead of the default used in
                // the icon branch.
                headerItem = SectionItemBuilder.start(3).addCenterItem(ItemFactory.createSingleStringItem(m_message)).build();
            } else {
                headerItem = SectionItemBuilder.start().addLeftItem(ItemFactory.createSingleImageItemCenter(m_iconName)).addCenterItem(ItemFactory.createSingleStringItem(m_message)).build();
            }
            sectionBuilder.addItem(headerItem);
        }
        String okLabel = Locale.get(92);
        if (m_downloadItem != null) {
            // Hide the button while the download runs and show it again once it is ready or finished
            m_downloadItem.setStateListener(new AndroidDownloadItem.DownloadStateListener() {
                @Override
                public void onDownloadReady() {
                    if (m_mainSection != null && m_btnOK != null) {
                        // Removing before adding keeps the button from appearing twice and moves
                        // it back to the end of the section.
                        m_mainSection.removeChild(m_btnOK, true);
                        m_mainSection.addChild(m_btnOK, true);
                    }
                }

                @Override
                public void onDownloadStarted() {
                    if (m_mainSection != null && m_btnOK != null) {
                        m_mainSection.removeChild(m_btnOK, true);
                    }
                }

                @Override
                public void onDownloadFinished() {
                    if (m_mainSection != null && m_btnOK != null) {
                        m_mainSection.removeChild(m_btnOK, true);
                        m_mainSection.addChild(m_btnOK, true);
                    }
                }
            });
            m_downloadItem.addToSection(null, sectionBuilder);
            // Replaces the default OK label whenever a download item is present, unless an
            // explicit button label overrides it below.
            okLabel = Locale.get(37);
        }
        if (m_buttonLabel != null && m_buttonLabel.length() > 0) {
            okLabel = m_buttonLabel;
        }
        // Created even when no button is shown, because dismiss and getCmdOk rely on cmdOk being
        // set after onShow.
        cmdOk = new Command(okLabel, Command.OK, 1);
        if (m_subItem != null) {
            sectionBuilder.addItem(m_subItem);
        }
        if (m_showButton) {
            m_btnOK = ModalButtonItemBuilder.start(0).addItem(ItemFactory.createSingleStringItem(okLabel), cmdOk).build();
            sectionBuilder.addItem(m_btnOK);
        }
        // Assigned only now, after the listener was registered, which is why the listener
        // callbacks guard against null.
        m_mainSection = sectionBuilder.build();
        appendCenter(m_mainSection);
    }

    /**
     * Called when the MessageForm is hidden.
     */
    @Override
    public void onHide() {
    }

    /**
     * Returns the OK Command instance
     * @return The OK Command
     */
    public Command getCmdOk() {
        // Null until onShow has run.
        return cmdOk;
    }

    /**
     * Fake the user clicking on the OK Button
     */
    @Override
    public void dismiss() {
        // Sends cmdOk to the form's command listener as if the button had been pressed; before
        // onShow the command passed is null.
        UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdOk, this);
    }

    /**
     * Enables navigation
     */
    @Override
    public void enableNavigation() {

    }

    /**
     * Disables navigation
     */
    @Override
    public void disableNavigation() {

    }

    /**
     * Sets the modalID
     *
     * @param id The modal ID
     */
    public void setModalID(String id) {
        m_modalID = id;
    }

    /**
     * Gets the modal ID
     * @return The modal ID
     */
    public String getModalID(){
        return m_modalID;
    }


}
