/*
 * Lists the saved outbox messages, newest handling aside, as rows that show the recipients, date
 * and subject, each with an edit command and a delete sub-command. The item handler stores the
 * message of the picked row in m_selectedMessage and then passes the command on to the form's
 * command listener. That listener is this form, so the same command reaches the Displayable
 * handler. There, delete removes the selected message from the outbox, saves it and rebuilds the
 * list, while edit opens MicroFormMessageEdit for it.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MessageItemBuilder;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * a polish form for viewing the messages outbox.
 */
public class MicroFormMessageOutbox extends MicroClientForm
        implements
            ItemCommandListener,
            CommandListener
{
    private Command            cmdDelete;

    private Command            cmdEdit;

    private Command            cmdBack;

    /**
     * Maps each row's root Item to its Message. It is filled on every onShow and used by the item
     * handler to find the picked message.
     */
    private Hashtable          m_messageHash     = new Hashtable();

    /**
     * Set by the item handler just before it passes a command on, and read by the Displayable
     * handler for delete and edit.
     */
    private Message            m_selectedMessage = null;

    public MicroFormMessageOutbox(ClientContext context) {
        super(context, StyleSheet.defaultformStyle);
    }

    public void onShow() {
        super.onShow();
        cmdEdit = new Command(Locale.get(87), Command.ITEM, 1);
        // cmdDelete is each row's second command, beside cmdEdit; both reach the item handler.
        cmdDelete = new Command(Locale.get(99), Command.ITEM, 2);
        cmdBack = new Command(Locale.get(82), Command.BACK, 2);
        NavigationBar naviBar =
                NavigationBarBuilder
                        .start(1)
                        .addCenterItem(
                                ItemFactory.createSingleStringItem(Locale.get(109),
                                        0))
                        .addLeftItem(
                                NavigationBarItemBuilder.start(0)
                                        .addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
                                        .addCommand(cmdBack).build()).addLeftSeparator().build();
        this.appendTop(naviBar);
        ContentContainer contentContainer = new ContentContainer();
        SectionBuilder sectionBuilder = SectionBuilder.start().addRibbon();
        try {
            MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
            // If no sorted array is returned, the else branch lists the outbox using
            // MessageList.MessageCreatedInverseComparator.
            Message[] sortedMessages = ClientUtils.getSortedMessages(messages);
            if (sortedMessages != null) {
                for (int i = 0; i < sortedMessages.length; i++) {
                    Message message = sortedMessages[i];
                    // Outbox rows show the recipients as the title, not the sender, and use the
                    // same outbox icon for every message.
                    SectionItem messageItem =
                            SectionItemBuilder.start(4).addLeftSeparator().addCommand(
                                    cmdEdit, this).addSubCommand(cmdDelete).addLeftItem(
                                    ItemFactory.createSingleImageItemCenter("icon_message_outbox")).addCenterItem(
                                    MessageItemBuilder.start().addTitle(message.getRecipients()).addDate(
                                            message.getCreated()).addContent(message.getSubject()).build()).build();
                    sectionBuilder.addItem(messageItem);
                    m_messageHash.put(messageItem.getRoot(), message);
                }
            }
            else {
                Enumeration iter = messages.getMessages(new MessageList.MessageCreatedInverseComparator());
                while (iter.hasMoreElements()) {
                    Message message = (Message) iter.nextElement();
                    SectionItem messageItem =
                            SectionItemBuilder.start(4).addLeftSeparator().addCommand(
                                    cmdEdit, this).addSubCommand(cmdDelete).addLeftItem(
                                    ItemFactory.createSingleImageItemCenter("icon_message_outbox")).addCenterItem(
                                    MessageItemBuilder.start().addTitle(message.getRecipients()).addDate(
                                            message.getCreated()).addContent(message.getSubject()).build()).build();
                    sectionBuilder.addItem(messageItem);
                    m_messageHash.put(messageItem.getRoot(), message);
                }
            }
            // On an IOException from reading the outbox, this is skipped and the screen shows only
            // the navigation bar.
            contentContainer.add(sectionBuilder.build());
        }
        catch (IOException e) {}
        this.addCommand(cmdBack);
        this.setCommandListener(this);
        this.appendCenter(contentContainer);
    }

    public void onHide() {
        this.deleteAll();
    }

    public void commandAction(Command c, Item item) {
        if (c == cmdEdit) {
            // The selected message is stored before the command is passed on, because the
            // Displayable handler only receives the form and not the item.
            m_selectedMessage = (Message) m_messageHash.get(item);
            // UiAccess.getCommandListener(this) returns the listener set in onShow, which is this
            // form, so this call runs commandAction(Command, Displayable) below.
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
        }
        else if (c == cmdDelete) {
            m_selectedMessage = (Message) m_messageHash.get(item);
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdBack) {
            getMicroClientGUI().displayMessageHome();
        }
        else if (c == cmdDelete) {
            try {
                MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
                // Removes the selected message from the outbox, saves the outbox and rebuilds the
                // rows from the saved list.
                messages.removeMessage(m_selectedMessage);
                getClientContext().getClientDevice().saveMessagesOutbox(messages);
                this.onHide();
                this.onShow();
            }
            catch (IOException ioe) {
                MicroFormMessage error =
                        new MicroFormMessage(getClientContext(), "Failed to delete message "
                                + m_selectedMessage.getSubject(), 1, ioe);
                getMicroClientGUI().displayMessage(error, null);
            }
        }
        else if (c == cmdEdit) {
            // Opens the editor on the selected message object.
            MicroFormMessageEdit edit = new MicroFormMessageEdit(getClientContext(), m_selectedMessage);
            getMicroClientGUI().display(edit);
        }
    }

    /**
     * This form keeps no state of its own; the outbox is read from the device on every show.
     */
    public byte[] getState() throws IOException {
        return null;
    }

    public void setState(byte[] state) throws IOException {
    }

    public void enableNavigation() {
    }

    public void disableNavigation() {
    }
}
