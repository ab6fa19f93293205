/*
 * Builds the messaging menu: an inbox row that carries the unread count, new-message and sent-box
 * rows, a sync row, and, only when unsent messages exist, an extra sync row showing the unsent
 * count and an outbox row. onShow creates the commands, builds the section from the device's
 * message counts, registers itself as command listener and binds itself to the form updater so
 * that updateForm can later refresh the inbox label in place. commandAction opens the form
 * matching the chosen command, or, for sync while online, runs a background message action on a
 * worker thread and then displays a new MicroFormMessageHome so the counts are read again.
 * getState returns null and setState does nothing, so this form keeps no restorable state.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAUpdatableForm;
import com.jaltalor.soda.client.backgroundsync.BackgroundMessageAction;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleStringItem;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Vector;

/**
 * The MessageHome provides a Form with navigation buttons to show inbox, sentbox, unsent Messages and new message and provides sync button.
 */
public class MicroFormMessageHome extends MicroClientForm  implements CommandListener, SODAUpdatableForm {

    /**
     * getFormIdentifier returns this value.
     */
    public static final String IDENTIFIER = "MessageHome";  // Form Identifier
    /**
     * Kept as a field so updateForm can change the inbox text without rebuilding the form; it
     * stays null if onShow throws before assigning it.
     */
    private SingleStringItem m_inboxLabel;
    private Command cmdInbox;
    private Command cmdNew;
    private Command cmdSentbox;
    private Command cmdOutbox;
    private Command cmdSync;
    private Command cmdBack;

    /**
     * Creates a new MicroFormMessageHome
     *
     * @param client The client context
     */
    public MicroFormMessageHome(ClientContext client) {
        super(client, StyleSheet.defaultformStyle);
    }

    /**
     * Called when the MicroFormMessageHome is displayed. Initializes the form.
     */
    @Override
    public void onShow() {
        super.onShow();
        // All commands are recreated on each onShow; commandAction matches them by identity.
        cmdInbox = new Command(Locale.get(106), Command.SCREEN, 1);
        cmdNew = new Command(Locale.get(107), Command.SCREEN, 1);
        cmdSentbox = new Command(Locale.get(113), Command.SCREEN, 1);
        cmdBack = new Command(Locale.get(82), Command.BACK, 3);
        cmdSync = new Command(Locale.get(98), Command.SCREEN, 2);
        cmdOutbox = new Command(Locale.get(109), Command.SCREEN, 1);
        // cmdOutbox is not added as a soft command, so it can only be reached through the outbox
        // row, which exists only when unsent > 0.
        addCommand(cmdInbox);
        addCommand(cmdNew);
        addCommand(cmdSentbox);
        addCommand(cmdBack);
        addCommand(cmdSync);
        NavigationBar naviBar = NavigationBarBuilder.start(1).
                addCenterItem(ItemFactory.createSingleStringItem(Locale.get(105), 0)).
                addLeftItem(NavigationBarItemBuilder.start(0).
                        addItem(ItemFactory.createSingleImageItem("icon_arrow_left")).
                        addCommand(cmdBack).build()).
                addLeftSeparator().build();
        appendTop(naviBar);
        ContentContainer contentContainer = new ContentContainer();
        try {
            SectionBuilder sectionBuilder = SectionBuilder.start().addRibbon();
            // The unsent count decides two optional rows; for example 3 gives a top row labelled
            // Locale.get(2, "3") bound to cmdSync and an outbox row whose label ends in " (3)"; 0
            // gives neither.
            int unsent = getClientContext().getClientDevice().getUnsentMessageCount();
            if (unsent > 0) {
                String param = Integer.toString(unsent);
                sectionBuilder.addItem(SectionItemBuilder.start().
                        addLeftSeparator().
                        addCommand(cmdSync).
                        addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox")).
                        addCenterItem(ItemFactory.createSingleStringItem(Locale.get(2, param))).build());
            }
            String inboxLabel = Locale.get(106);
            // For example 0 unread leaves the plain inbox label, while 5 gives the label followed
            // by " (5)".
            int unReadMessages = getClientContext().getClientDevice().getUnreadMessageCount();
            if ( unReadMessages > 0){
                 inboxLabel += " ("+unReadMessages+")" ;
            }
            m_inboxLabel = ItemFactory.createSingleStringItem(inboxLabel);
            sectionBuilder.addItem(SectionItemBuilder.start().
                    addLeftSeparator().
                    addCommand(cmdInbox).
                    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_inbox")).
                    addCenterItem(m_inboxLabel).build());
            sectionBuilder.addItem(SectionItemBuilder.start().
                    addLeftSeparator().
                    addCommand(cmdNew).
                    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_new")).
                    addCenterItem(ItemFactory.createSingleStringItem(Locale.get(107))).build());
            sectionBuilder.addItem(SectionItemBuilder.start().
                    addLeftSeparator().
                    addCommand(cmdSentbox).
                    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox")).
                    addCenterItem(ItemFactory.createSingleStringItem(Locale.get(113))).build());
            if (unsent > 0) {
                sectionBuilder.addItem(SectionItemBuilder.start().
                        addLeftSeparator().
                        addCommand(cmdOutbox).
                        addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox")).
                        addCenterItem(ItemFactory.createSingleStringItem(Locale.get(109)+" ("+unsent+")")).build());
            }
            sectionBuilder.addItem(SectionItemBuilder.start().
                    addLeftSeparator().
                    addCommand(cmdSync).
                    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_sync")).
                    addCenterItem(ItemFactory.createSingleStringItem(Locale.get(279))).build());

            // The section is added only if every count lookup succeeded; if one throws, the catch
            // leaves the container without it and only the navigation bar is shown.
            contentContainer.add(sectionBuilder.build());
        } catch (Exception e) {

        }
        setCommandListener(this);

        appendCenter(contentContainer);
        // Binding comes after m_inboxLabel is created, because the form updater may call
        // updateForm, which writes to that label.
        getClientContext().getFormUpdater().bindForm(this);
    }

    /**
     * Called when the MicroFormMessageHome is hidden.
     */
    @Override
    public void onHide() {
        // Items are rebuilt from fresh counts on the next onShow.
        deleteAll(); // Free all resources
    }


    /**
     * Listens for command actions
     *
     * @param c The command clicked
     * @param d The displayable
     */
    @Override
    public void commandAction(Command c, Displayable d) {
        if ( c == cmdBack){
           getMicroClientGUI().displayHome();
        } else if ( c == cmdInbox){
            MicroFormMessageInbox inbox = new MicroFormMessageInbox(getClientContext());
            getMicroClientGUI().display(inbox);
        } else if ( c == cmdNew ){
            MicroFormMessageNew message = new MicroFormMessageNew(getClientContext());
            getMicroClientGUI().display(message);
        } else if ( c == cmdSentbox){
            MicroFormMessageSentbox sentbox = new MicroFormMessageSentbox(getClientContext());
            getMicroClientGUI().display(sentbox);
        } else if ( c == cmdOutbox){
            // Unsent outbox
            MicroFormMessageOutbox outbox = new MicroFormMessageOutbox(getClientContext());
            getMicroClientGUI().display(outbox);
        } else if ( c == cmdSync){
           // Offline, no thread is started and the no-connection error is shown asynchronously
           // instead.
           if ( getClientContext().getSyncManager().isOnline()){
             Thread asyncTask = new Thread() {
                @Override
                public void run() {
                    try {
                        // The worker thread blocks on the semaphore until lock returns, so the UI
                        // thread stays free while the message action runs.
                        SharedSemaphore semaphore = new SharedSemaphore();
                        getClientContext().getBackgroundSyncManager().queueAction(new BackgroundMessageAction(getClientContext(),semaphore),false);
                        semaphore.lock(); //Block current Thread
                        semaphore.getException();
                        // Display results
                        MicroFormMessageHome messageHome = new MicroFormMessageHome(getClientContext());
                        // A new instance is displayed rather than refreshing this one, so onShow
                        // reads the unsent and unread counts again.
                        getMicroClientGUI().display(messageHome); // Refresh

                    } catch (Exception ex) {
                        // Any exception raised in the try block, including one from queueing, is
                        // shown as a modal error.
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
              getMicroClientGUI().displaySyncStart();
              asyncTask.start();

           } else {
             getMicroClientGUI().displayErrorMessageModallyAsync(getClientContext().getClientGUI().getNoConnectionErrorMessage());
           }
        }
    }

    /**
     * Returns the updated state serialized
     *
     * @return Always null
     */
    @Override
    public byte[] getState() throws IOException {
        // Returning null means no state is saved for this form.
        return null;
    }

    /**
     * Sets the state serialized
     *
     * @param setState Arbritary state information
     */
    @Override
    public void setState(byte[] setState) throws IOException {

    }

    /**
     * Enables navigation (buttons, menus)
     */
    @Override
    public void enableNavigation() {
    }

    /**
     * Disables navigation (buttons, menus)
     */
    @Override
    public void disableNavigation() {
    }

    /**
     * Updates the Form with the given parameters
     * @param commandID The SODAUpdatableForm command ID
     * @param parameters The parameter list
     */
    @Override
    public void updateForm(int commandID, Vector parameters) {
        switch(commandID){
          // Only command ID 6 is handled; any other ID leaves the form unchanged.
          case 6:{
             //Update unread count label
             String inboxLabel = Locale.get(106);
             // If reading the count throws IOException, the error is logged and the count stays 0,
             // so the label shows without a number.
             int unReadMessages = 0;
             try {
               unReadMessages = getClientContext().getClientDevice().getUnreadMessageCount();
             } catch ( IOException ex){
                SODALogger.logError("Failed to update message inbox form",ex);
             }
             if ( unReadMessages > 0){
                 inboxLabel += " ("+unReadMessages+")" ;
             }
             // Depends on onShow having assigned m_inboxLabel before the form was bound to the
             // updater.
             m_inboxLabel.setText(inboxLabel);
             break;
          }
        }
    }

    /**
     * Returns the Form unique Identifier
     *
     * @return The Form Identifier
     */
    @Override
    public String getFormIdentifier() {
        // Returns the constant IDENTIFIER.
        return MicroFormMessageHome.IDENTIFIER;
    }

}
