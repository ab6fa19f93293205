/*
 * Lets the user write a message in three text boxes (recipients, subject, body), which can be
 * prefilled through the constructor or restored through setState. Send builds a new Message with
 * the next message ID and the trimmed text, appends it to the outbox and saves the outbox. When
 * the sync manager reports online, a background thread queues a BackgroundMessageAction and waits
 * on a SharedSemaphore before going on to the next screen; offline, it goes straight to the
 * message home. Cancel returns to m_previousForm if one was set, otherwise to the message home.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.backgroundsync.BackgroundMessageAction;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

/**
 * this polish form allows a user to create a new message that is stored
 * in the outbox.
 */
public class MicroFormMessageNew extends MicroClientForm implements CommandListener
{

    private Command              cmdSend;

    private Command              cmdCancel;

    /**
     * Holds the draft text. onShow reads it to fill the text boxes and getState and setState keep
     * it, but send builds a separate Message and does not use this one.
     */
    private Message              m_message     = new Message();

    /**
     * Screen to return to after cancel or after a successful online send. When it is null, the
     * message home is shown instead.
     */
    private MicroClientForm      m_previousForm;

    private TextBoxItem          m_txtTo;

    private TextBoxItem          m_txtSubject;

    private TextBoxItem          m_txtBody;

    public MicroFormMessageNew(ClientContext context) {
        super(context, StyleSheet.defaultformStyle);
    }

    /**
     * Prefills the draft, for example with the sender and a "Re: " subject when replying from the
     * inbox viewer.
     */
    public MicroFormMessageNew(ClientContext context, String receipients, String subject, String body) {
        this(context);
        m_message.setRecipients(receipients);
        m_message.setSubject(subject);
        m_message.setBody(body);
    }

    public void onShow() {
        super.onShow();
        cmdSend = new Command(Locale.get(112), Command.OK, 1);
        cmdCancel = new Command(Locale.get(83), Command.CANCEL, 2);
        addCommand(cmdSend);
        addCommand(cmdCancel);
        NavigationBar naviBar =
                NavigationBarBuilder
                        .start(1)
                        .addCenterItem(
                                ItemFactory.createSingleStringItem(Locale.get(107),
                                        0))
                        .addLeftItem(
                                NavigationBarItemBuilder.start(0)
                                        .addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
                                        .addCommand(cmdCancel).build()).addLeftSeparator().build();
        this.appendTop(naviBar);
        ContentContainer contentContainer = new ContentContainer();
        // The recipients and subject boxes allow 100 characters each and the body allows 500. Each
        // box starts from the draft in m_message.
        m_txtTo =
                TextBoxItemBuilder.start().addHint(Locale.get(116)).addText(m_message.getRecipients())
                        .addMaxCharacters(100).build();
        m_txtSubject =
                TextBoxItemBuilder.start().addHint(Locale.get(115)).addText(m_message.getSubject())
                        .addMaxCharacters(100).build();
        m_txtBody =
                TextBoxItemBuilder.start().addText(m_message.getBody()).addMaxCharacters(500).addProperties(
                        2).build();
        // The form has a single section: the three text boxes grouped in one multiple custom item,
        // followed by a send row tied to cmdSend.
        contentContainer.add(SectionBuilder
                .start()
                .addRibbon()
                .addItem(
                        ItemFactory.createMultipleCustomItem().addChild(m_txtTo).addChild(m_txtSubject).addChild(
                                m_txtBody))
                .addItem(
                        SectionItemBuilder.start().addLeftSeparator().addCommand(cmdSend).addLeftItem(
                                ItemFactory.createSingleImageItemCenter("icon_message_outbox")).addCenterItem(
                                ItemFactory.createSingleStringItem(Locale.get(112))).build()).build());
        this.setCommandListener(this);
        this.appendCenter(contentContainer);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdCancel) {
            // Before the previous form is displayed again, setSkipRedraw(true) is set on it.
            if (m_previousForm == null) {
                getMicroClientGUI().displayMessageHome();
            }
            else {
                m_previousForm.setSkipRedraw(true);
                getMicroClientGUI().display(m_previousForm);
            }
        }
        else if (c == cmdSend) {
            try {
                // The ID comes from getNextMessageID, and the text is trimmed: for example, "  bob
                // " becomes "bob".
                Message message = new Message();
                message.setMessageID(this.getMicroClientDevice().getNextMessageID());
                message.setRecipients(m_txtTo.getText().trim());
                message.setSubject(m_txtSubject.getText().trim());
                message.setBody(m_txtBody.getText().trim());
                MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
                messages.addMessage(message);
                // The outbox is saved before any sync is tried, so the message stays in the outbox
                // even when the device is offline or the background action fails.
                getClientContext().getClientDevice().saveMessagesOutbox(messages);
                if (getClientContext().getSyncManager().isOnline()) {
                    Thread asyncTask = new Thread()
                    {
                        public void run() {
                            try {
                                SharedSemaphore semaphore = new SharedSemaphore();
                                // The action is queued with false, and then this thread calls lock
                                // and getException on the shared semaphore. Any exception thrown
                                // in this block is shown as a modal error message.
                                getClientContext().getBackgroundSyncManager().queueAction(
                                        new BackgroundMessageAction(MicroFormMessageNew.this.getClientContext(), semaphore),
                                        false);
                                semaphore.lock();
                                semaphore.getException();
                                // display the next screen
                                if (m_previousForm == null) {
                                    getMicroClientGUI().displayMessageHome();
                                }
                                else {
                                    m_previousForm.setSkipRedraw(true);
                                    getMicroClientGUI().display(m_previousForm);
                                }
                            }
                            catch (Exception ex) {
                                getMicroClientGUI().displayErrorMessageModally(Locale.get(29), ex);
                            }
                            finally {
                                try {
                                    this.join(1);
                                }
                                catch (InterruptedException e) {}
                            }
                        }
                    };
                    // The sync-start screen is shown before the thread starts. The thread then
                    // moves on to the next screen after the semaphore step.
                    getMicroClientGUI().displaySyncStart();
                    asyncTask.start();
                }
                else {
                    // When offline, the message only stays in the saved outbox.
                    getMicroClientGUI().displayMessageHome();
                }
            }
            catch (IOException ioe) {
                MicroFormMessage error =
                        new MicroFormMessage(getClientContext(), "Error sending message",
                                1, ioe);
                getMicroClientGUI().displayMessage(error, null);
            }
        }
    }

    public void setPreviousForm(MicroClientForm previous) {
        m_previousForm = previous;
    }

    /**
     * Copies the current, untrimmed text of the boxes into the draft and serialises it. The text
     * boxes must already exist, so this needs onShow to have run first.
     */
    public byte[] getState() throws IOException {
        m_message.setBody(m_txtBody.getText());
        m_message.setRecipients(m_txtTo.getText());
        m_message.setSubject(m_txtSubject.getText());
        return MicroUtils.serialize(m_message, 4);
    }

    /**
     * Replaces the draft. The restored text reaches the screen on the next onShow, because the
     * boxes are filled from m_message there.
     */
    public void setState(byte[] state) throws IOException {
        m_message = new Message();
        MicroUtils.deserialize(m_message, state);
    }

    public void onHide() {
        this.deleteAll();
    }

    public void disableNavigation() {
    }

    public void enableNavigation() {
    }
}
