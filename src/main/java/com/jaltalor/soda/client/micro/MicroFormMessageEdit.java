/*
 * Lets the user edit a Message's recipients, subject and body, then writes the edited message back
 * into the device outbox. onShow builds a navigation bar, three text boxes prefilled from
 * m_message and a send row. commandAction copies the text box contents into the message, replaces
 * it in the outbox list and saves that list, then starts a background message sync on a worker
 * thread if the client is online. getState and setState serialize the message so the form can be
 * restored; because setState replaces m_message, it only shapes the text boxes if it runs before
 * onShow builds them.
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
 * The MicroFormMessageEdit provides a Form with Title, a "to" TextBox item, a Subject textbox and a Body Textbox.
 * The Message to be edited is passed to the constructor.
 */
public class MicroFormMessageEdit extends MicroClientForm implements CommandListener {

    /**
     * The three text boxes exist only after onShow has run, and commandAction reads them when the
     * send command arrives.
     */
    private TextBoxItem m_txtBody;
    private TextBoxItem m_txtTo;
    private TextBoxItem m_txtSubject;
    /**
     * This message is edited in place by commandAction, and setState replaces the whole object.
     */
    private Message m_message;
    private Command cmdSend;
    private Command cmdCancel;

    /**
     * Creates a new MicroFormMessageEdit for the passed message
     *
     * @param client  The client context
     * @param message The message to edit
     */
    public MicroFormMessageEdit(ClientContext client, Message message) {
       super(client, StyleSheet.defaultformStyle);
       m_message = message;
    }

    /**
     * Called when the MicroFormMessageEdit is displayed. Initializes the form.
     */
    @Override
    public void onShow() {
        super.onShow();
        // Both commands are recreated on each onShow, and commandAction compares by identity, so
        // only the instances from the latest onShow are recognised.
        cmdSend = new Command(Locale.get(112), Command.OK, 1);
        cmdCancel = new Command(Locale.get(83), Command.CANCEL, 2);
        // Only cancel becomes a soft command; send is reachable only through the send row built
        // below.
        addCommand(cmdCancel);
        NavigationBar naviBar = NavigationBarBuilder.start(1).
                addCenterItem(ItemFactory.createSingleStringItem(Locale.get(107), 0)).
                addLeftItem(NavigationBarItemBuilder.start(0).
                        addItem(ItemFactory.createSingleImageItem("icon_arrow_left")).
                        addCommand(cmdCancel).build()).
                addLeftSeparator().build();
        appendTop(naviBar);
        ContentContainer contentContainer = new ContentContainer();
        // Recipients and subject are limited to 100 characters each and the body to 500.
        m_txtTo = TextBoxItemBuilder.start().addHint(Locale.get(116)).addText(m_message.getRecipients()).
                addMaxCharacters(100).build();
        m_txtSubject = TextBoxItemBuilder.start().addHint(Locale.get(115)).addText(m_message.getSubject()).
                addMaxCharacters(100).build();
        m_txtBody = TextBoxItemBuilder.start().addText(m_message.getBody()).addMaxCharacters(500).addProperties(2).build();
        contentContainer.add(SectionBuilder.start().addRibbon().
                addItem(ItemFactory.createMultipleCustomItem().addChild(m_txtTo).addChild(m_txtSubject).addChild(m_txtBody)).
                addItem(SectionItemBuilder.start().addLeftSeparator().addCommand(cmdSend).
                        addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox")).
                        addCenterItem(ItemFactory.createSingleStringItem(Locale.get(112))).build()).build());
        // Routes the cancel soft command and the send row's command to commandAction.
        setCommandListener(this);

        appendCenter(contentContainer);
    }

    /**
     * Called when the MicroFormMessageEdit is hidden.
     */
    @Override
    public void onHide() {
        // The items are rebuilt from m_message on the next onShow, so text typed but not sent is
        // not kept.
        deleteAll(); // Free all resources
    }

    /**
     * Returns the state of the message
     *
     * @return The serialized message
     */
    @Override
    public byte[] getState() throws IOException {
        // Only what cmdSend has copied into the message is serialized; text still sitting in the
        // boxes is not part of the state.
        return MicroUtils.serialize(m_message,4);
    }

    /**
     * Sets the message by deserialization
     *
     * @param setState Arbritary state information
     */
    @Override
    public void setState(byte[] setState) throws IOException {
        // A new Message object receives the deserialized data, so the previous instance is no
        // longer the one edited.
        m_message = new Message();
        MicroUtils.deserialize(m_message, setState);
    }

    /**
     * Listens for command actions
     *
     * @param c The command clicked
     * @param d The displayable
     */
    @Override
    public void commandAction(Command c, Displayable d) {
        // The message fields are overwritten from the boxes before saving, so the saved outbox
        // holds exactly what is on screen.
        if (c == cmdSend) {
            m_message.setRecipients(m_txtTo.getText());
            m_message.setSubject(m_txtSubject.getText());
            m_message.setBody(m_txtBody.getText());
            try {
                MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
                // Removing before adding leaves a single entry for this message if the outbox list
                // already held it.
                messages.removeMessage(m_message);
                messages.addMessage(m_message);
                getClientContext().getClientDevice().saveMessagesOutbox(messages);
                // When offline the message stays saved in the outbox and the user goes back to the
                // message home screen.
                if (getClientContext().getSyncManager().isOnline()) {
                    Thread asyncTask = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The semaphore is handed to the background action; lock blocks
                                // this worker thread, not the UI thread, and the outbox is shown
                                // only after lock returns.
                                SharedSemaphore semaphore = new SharedSemaphore();
                                getClientContext().getBackgroundSyncManager().queueAction(new BackgroundMessageAction(getClientContext(),semaphore),false);
                                semaphore.lock(); //Block current Thread
                                semaphore.getException();
                                // Display results
                                getMicroClientGUI().displayMessageOutbox();
                            } catch (Exception ex) {
                                getMicroClientGUI().displayErrorMessageModally(Locale.get(29), ex);
                            } finally {
                                try {
                                    this.join(1);
                                } catch (InterruptedException ex) {
                                    // ignore
                                }
                            }
                        }
                    };
                    // The sync-start screen is shown before the worker thread starts, so it is up
                    // while the action is queued.
                    getMicroClientGUI().displaySyncStart();
                    asyncTask.start();
                } else {
                    getMicroClientGUI().displayMessageHome();
                }
             } catch (Exception e) {
                // Reached if reading or saving the outbox, or the online check, throws; this
                // constructor also logs e, and closing the message returns to the outbox.
                MicroFormMessage error = new MicroFormMessage(getClientContext(), "Failed to queue message " + m_message.getSubject() + ". Message will be not be sent.", MicroFormMessage.TYPE_ERROR, e);
                getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {
                    @Override
                    public void onClose() {
                        getMicroClientGUI().displayMessageOutbox();
                    }
                });
            }
        } else if (c == cmdCancel) {
           //Cancel and back to messageoutbox
           getMicroClientGUI().displayMessageOutbox();
        }
    }


   /**
    * Enables navigation (buttons, menus) when a modal message is displayed
    */
   @Override
   public void enableNavigation() {

   }

   /**
    * Disables navigation (buttons, menus) when a modal message is displayed
    */
   @Override
   public void disableNavigation() {

   }
}
