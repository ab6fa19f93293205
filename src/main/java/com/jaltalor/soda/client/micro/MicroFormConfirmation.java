/*
 * Modal confirmation dialog that shows a message with an info icon and OK and Cancel buttons. The
 * commands are created fresh in onShow. Button presses reach commandAction, which passes the
 * command on to whatever CommandListener is registered on the form, and dismiss reports Cancel to
 * that same listener. A caller sets a listener and compares the command it receives with
 * getCommandOk or getCommandCancel.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.ModalButtonItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormConfirmation extends ModalForm{

    private String m_message;
    private Command cmdOk;
    private Command cmdCancel;

    public MicroFormConfirmation(ClientContext ctx, String message) {
        super(ctx, StyleSheet.modalformStyle);
        m_message = message;
    }

    public void onShow() {
        super.onShow();

        cmdOk = new Command(Locale.get(92), Command.OK, 1);
        cmdCancel = new Command(Locale.get(83), Command.SCREEN, 1);

        addCommand(cmdOk);
        addCommand(cmdCancel);

        try {
            // The commands are added before this block, so if building the content fails, OK and
            // Cancel remain available on a form with no centre content.
            appendCenter(SectionBuilder
                .start(true)
                .addRibbon(5742847)
                .removeShadow()
                .addItem(SectionItemBuilder
                    .start()
                        .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_info"))
                        .addCenterItem(ItemFactory.createSingleStringItem(m_message))
                        .build())
                .addItem(ModalButtonItemBuilder
                    .start(1)
                    .addItem(ItemFactory.createSingleStringItemCenter(Locale.get(92)), cmdOk)
                    .addItem(ItemFactory.createSingleStringItemCenter(Locale.get(83)), cmdCancel)
                    .build())
                .build());
        } catch (Exception e) {
            SODALogger.logError("Failed to show confirmiation message", e);
        }
    }

    public void onHide() {
        deleteAll();
    }
    
    /**
     * Returns null until onShow has run. Each show creates a new Command, so compare against the
     * value read after the form is shown.
     */
    public Command getCommandOk() {
        return this.cmdOk;
    }

    public Command getCommandCancel() {
        return this.cmdCancel;
    }

    /**
     * Button items report their command here; it is forwarded with the form as the Displayable, so
     * the listener sees the same arguments as for a screen command.
     */
    public void commandAction(Command c, Item item) {
        CommandListener l = UiAccess.cast(UiAccess.getCommandListener(this));
        if (l != null) {
            l.commandAction(c, this);
        }
    }

    /**
     * Closing the dialog without a choice is reported to the listener as Cancel.
     */
    public void dismiss() {
        CommandListener l = UiAccess.cast(UiAccess.getCommandListener(this));
        if (l != null) {
            l.commandAction(cmdCancel, this);
        }
    }
	
	public void enableNavigation() {
		//do nothing
	}
	
	public void disableNavigation() {
		//do nothing
	}
}
