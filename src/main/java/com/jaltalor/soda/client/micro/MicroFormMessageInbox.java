/*
 * Builds the received-messages screen by adding the device's system messages to the inbox list,
 * sorting them and showing one row per message with an unread or read icon. Each row's root item
 * is mapped to its Message in m_messageHash so the item command handler can find the message that
 * was picked. onHide clears commands, items and the map, and calling onHide then onShow is how
 * every change on this screen refreshes it. Opening an unread message sets its status to 1, saves
 * it to the system list if its ID is negative or to the inbox otherwise, and then shows it in a
 * modal viewer whose delete, ok and reply commands are handled here. Each show binds the form to
 * the form updater, and update type 6 rebuilds it.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODAUpdatableForm;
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
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * a polish form for viewing the messages inbox.
 */
public class MicroFormMessageInbox extends MicroClientForm
        implements
            ItemCommandListener,
            CommandListener,
            SODAUpdatableForm
{
    /**
     * Value returned by getFormIdentifier for this form.
     */
    public static final String IDENTIFIER = "MessageInbox";

    private Command            cmdOpen;

    private Command            cmdDelete;

    private Command            cmdBack;

    private Command            cmdDeleteAll;

    /**
     * Maps each row's root Item to the Message it shows. It is filled in onShow and cleared in
     * onHide, so the item passed to commandAction(Command, Item) only finds a message while the
     * rows it was built with are still on screen.
     */
    private Hashtable          m_messageHash = new Hashtable();

    public MicroFormMessageInbox(ClientContext context) {
        super(context, StyleSheet.defaultformStyle);
    }

    public void onShow() {
        super.onShow();
        // Commands are created again on every show and the handlers compare them by identity, so a
        // row only answers to the commands made in the same show that built it.
        cmdOpen = new Command(Locale.get(93), Command.ITEM, 1);
        cmdDelete = new Command(Locale.get(85), Command.ITEM, 2);
        cmdDeleteAll = new Command(Locale.get(100), Command.SCREEN, 5);
        cmdBack = new Command(Locale.get(82), Command.BACK, 2);
        // The title sits in the centre of the navigation bar and a left arrow item is tied to
        // cmdBack, so tapping the arrow goes to the same branch as the back command.
        NavigationBar naviBar =
                NavigationBarBuilder
                        .start(1)
                        .addCenterItem(
                                ItemFactory.createSingleStringItem(Locale.get(106),
                                        0))
                        .addLeftItem(
                                NavigationBarItemBuilder.start(0)
                                        .addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
                                        .addCommand(cmdBack).build()).addLeftSeparator().build();
        this.appendTop(naviBar);
        ContentContainer contentContainer = new ContentContainer();
        SectionBuilder sectionBuilder = SectionBuilder.start().addRibbon();
        try {
            // The system messages are added to the inbox list object in memory only to list them
            // together; this method never saves that merged list.
            MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
            MessageList systemMessages = getClientContext().getClientDevice().getMessagesSystem();
            Enumeration systemIter = systemMessages.getMessages();
            while (systemIter.hasMoreElements()) {
                Message systemMessage = (Message) systemIter.nextElement();
                messages.addMessage(systemMessage);
            }
            // getSortedMessages can return null, and then the else branch lists the same messages
            // using MessageList.MessageCreatedInverseComparator.
            Message[] sortedMessages = ClientUtils.getSortedMessages(messages);
            if (sortedMessages != null) {
                for (int i = 0; i < sortedMessages.length; i++) {
                    Message message = sortedMessages[i];
                    String icon = "icon_message_unread";
                    // Status 0 (unread) keeps the unread icon; any other status, including 1 set
                    // on open, shows the read icon.
                    if (message.getStatus() != 0) {
                        icon = "icon_message_read";
                    }
                    // A row has the icon on the left and the sender, creation date and subject in
                    // the centre. cmdOpen is attached with this form as its item listener.
                    SectionItem messageItem =
                            SectionItemBuilder.start(4).addLeftSeparator()
                                    .addCommand(cmdOpen, this).addLeftItem(ItemFactory.createSingleImageItemCenter(icon))
                                    .addCenterItem(
                                            MessageItemBuilder.start().addTitle(message.getSenderUserName())
                                                    .addDate(message.getCreated()).addContent(message.getSubject())
                                                    .build()).build();
                    sectionBuilder.addItem(messageItem);
                    // The map is keyed by getRoot() because that root item is the one handed to
                    // commandAction(Command, Item).
                    m_messageHash.put(messageItem.getRoot(), message);
                }
            }
            else {
                // Fallback order when no sorted array is returned; rows are built exactly as in
                // the sorted branch.
                Enumeration iter = messages.getMessages(new MessageList.MessageCreatedInverseComparator());
                while (iter.hasMoreElements()) {
                    Message message = (Message) iter.nextElement();
                    String icon = "icon_message_unread";
                    if (message.getStatus() != 0) {
                        icon = "icon_message_read";
                    }
                    SectionItem messageItem =
                            SectionItemBuilder.start(4).addLeftSeparator()
                                    .addCommand(cmdOpen, this).addLeftItem(ItemFactory.createSingleImageItemCenter(icon))
                                    .addCenterItem(
                                            MessageItemBuilder.start().addTitle(message.getSenderUserName())
                                                    .addDate(message.getCreated()).addContent(message.getSubject())
                                                    .build()).build();
                    sectionBuilder.addItem(messageItem);
                    m_messageHash.put(messageItem.getRoot(), message);
                }
            }
            // If reading either list throws IOException, this line is skipped and the content
            // container is added empty, so only the navigation bar is shown.
            contentContainer.add(sectionBuilder.build());
        }
        catch (IOException e) {}
        this.addCommand(cmdBack);
        this.addCommand(cmdDeleteAll);
        this.setCommandListener(this);
        this.appendCenter(contentContainer);
        // Binds on every show so that updateForm can be called for this form.
        this.getClientContext().getFormUpdater().bindForm(this);
    }

    /**
     * Commands, items and the message map are all dropped here. The next onShow rebuilds them with
     * new Command and Item objects, so old keys and commands must not stay behind.
     */
    public void onHide() {
        removeAllCommands();
        deleteAll();
        m_messageHash.clear();
    }

    public void commandAction(Command c, Item item) {
        if (c == cmdOpen) {
            // The picked row's root item gives back the Message that was stored for it in onShow.
            final Message message = (Message) m_messageHash.get(item);
            // mark the message as read and store it before displaying it
            if (message.getStatus() != 1) {
                try {
                    message.setStatus(1);
                    // A negative message ID sends the message to the system list; zero or a
                    // positive ID sends it to the inbox. In both cases the message is removed and
                    // added again, and then the whole list is saved.
                    if (message.getMessageID() < 0) {
                        MessageList messages = getClientContext().getClientDevice().getMessagesSystem();
                        messages.removeMessage(message);
                        messages.addMessage(message);
                        getClientContext().getClientDevice().saveMessagesSystem(messages);
                    }
                    else {
                        MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
                        messages.removeMessage(message);
                        messages.addMessage(message);
                        getClientContext().getClientDevice().saveMessagesInbox(messages);
                    }
                    // The viewer is shown first, and then the list behind it is rebuilt so the
                    // read icon is already there when the modal closes.
                    displayMessage(message);
                    // refresh form
                    this.onHide();
                    this.onShow();
                }
                catch (Exception e) {
                    // The status has already been set to 1 in memory, so after the error is closed
                    // the message is still shown and the list is rebuilt.
                    MicroFormMessage error =
                            new MicroFormMessage(getClientContext(), "Failed to mark message as read",
                                    1, e);
                    getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener()
                    {
                        public void onClose() {
                            displayMessage(message);
                            // refresh form
                            onHide();
                            onShow();
                        }
                    });
                }
            }
            else {
                displayMessage(message);
            }
        }
        else if (c == cmdDelete) {
            // This branch only removes the message from the inbox list and saves that list, then
            // rebuilds the screen.
            Message message = (Message) m_messageHash.get(item);
            try {
                MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
                messages.removeMessage(message);
                getClientContext().getClientDevice().saveMessagesInbox(messages);
                this.onHide();
                this.onShow();
            }
            catch (IOException ioe) {
                MicroFormMessage error =
                        new MicroFormMessage(getClientContext(), "Failed to delete message " + message.getSubject(),
                                1, ioe);
                getMicroClientGUI().displayMessage(error, null);
            }
        }
    }

    /**
     * Shows the message in a modal MicroFormMessageView. The listener below tells the viewer's
     * delete, ok and reply commands apart by comparing them with the viewer's own command objects.
     */
    private void displayMessage(final Message message) {
        final MicroFormMessageView viewer = new MicroFormMessageView(getClientContext(), message);
        this.showModal(viewer, new CommandListener()
        {
            public void commandAction(Command c, Displayable d) {
                if (c == viewer.getCmdDelete()) {
                    try {
                        // Delete uses the same ID-sign rule as opening: a negative ID means the
                        // system list, otherwise the inbox.
                        if (message.getMessageID() < 0) {
                            MessageList messages = getClientContext().getClientDevice().getMessagesSystem();
                            messages.removeMessage(message);
                            getClientContext().getClientDevice().saveMessagesSystem(messages);
                        }
                        else {
                            MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
                            messages.removeMessage(message);
                            getClientContext().getClientDevice().saveMessagesInbox(messages);
                        }
                        // The list is rebuilt before hideModal, so the deleted row is already gone
                        // when this form shows again.
                        onHide();
                        onShow();
                        hideModal();
                    }
                    catch (IOException ioe) {
                        MicroFormMessage error =
                                new MicroFormMessage(getClientContext(), "Error deleting message ",
                                        1, ioe);
                        // If deleting fails, closing the error still rebuilds the list and closes
                        // the viewer.
                        getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener()
                        {
                            public void onClose() {
                                onHide();
                                onShow();
                                hideModal();
                            }
                        });
                    }
                }
                else if (c == viewer.getCmdOk()) {
                    hideModal();
                }
                else if (c == viewer.getCmdReply()) {
                    String subject = message.getSubject();
                    // The check is case-sensitive. For example, "Hello" becomes "Re: Hello", "Re:
                    // Hello" stays as it is, and "RE: Hello" becomes "Re: RE: Hello".
                    if (!subject.startsWith("Re:")) {
                        subject = "Re: " + subject;
                    }
                    // The composer gets no previous form, so its cancel and send paths go to the
                    // message home.
                    MicroFormMessageNew composer =
                            new MicroFormMessageNew(getClientContext(), message.getSenderUserName(), subject, "");
                    getMicroClientGUI().display(composer);
                }
            }
        });
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdBack) {
            getMicroClientGUI().displayMessageHome();
        }
        else if (c == cmdDeleteAll) {
            // This is a confirmation dialog with two option labels. In the listener, only option 0
            // clears the messages.
            MicroFormDialog dialog =
                    new MicroFormDialog(this.getClientContext(), Locale.get(101),
                            new String[]{Locale.get(103), Locale.get(102)},
                            1, 0);
            getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener()
            {
                public void onSelected(int option) {
                    if (option == 0) {
                        try {
                            // Delete-all writes an empty list to both the inbox store and the
                            // system store, then rebuilds this screen.
                            getClientContext().getClientDevice().saveMessagesInbox(new MessageList());
                            getClientContext().getClientDevice().saveMessagesSystem(new MessageList());
                            onHide();
                            onShow();
                        }
                        catch (Exception e) {
                            MicroFormMessage error =
                                    new MicroFormMessage(getClientContext(), "Failed to delete all messages.",
                                            1, e);
                            getMicroClientGUI().displayMessage(error, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * This form keeps no state of its own; it reads the lists from the device on every show.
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

    /**
     * Type 6 rebuilds the list through onHide and onShow; every other type is ignored.
     */
    public void updateForm(int type, Vector params) {
        switch (type) {
            case 6 : {
                this.onHide();
                this.onShow();
                break;
            }
            default :
                break;
        }
    }

    public String getFormIdentifier() {
        return MicroFormMessageInbox.IDENTIFIER;
    }
}
