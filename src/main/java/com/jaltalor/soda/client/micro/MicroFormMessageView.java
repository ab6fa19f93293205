/*
 * Shows a single message as a modal form, with sender, creation time, subject, body, and buttons
 * for OK, delete and, for messages with a non-negative ID, reply. The view does not act on these
 * commands itself. commandAction and dismiss forward them to whatever CommandListener is set on
 * the form, and that listener tells them apart by comparing with getCmdOk, getCmdDelete and
 * getCmdReply. The commands are created in onShow, so those getters return null until the form has
 * been shown once.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.ModalButtonItemBuilder;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.common.Message;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormMessageView extends ModalForm {
	
	public static final int INBOX = 1;
	public static final int SENTBOX = 2;
	
	private Command cmdOk;
	
	private Command cmdReply;
	private Command cmdDelete;
	
	private Message m_message;
	
	
	
	public MicroFormMessageView(ClientContext context, Message message) {
		super(context, StyleSheet.modalformStyle);
		
		// Kept for onShow to render and for getMessage. It is not copied or changed here.
		m_message = message;
	}
	
	public void onShow() {
		super.onShow();
		
		// New instances are made on every show, so a listener must read the getters after onShow
		// rather than cache them.
		cmdOk = new Command(Locale.get(92), Command.OK, 1);
		
		cmdReply = new Command(Locale.get(111), Command.SCREEN, 1);
		cmdDelete = new Command(Locale.get(99), Command.SCREEN, 1);
		
		addCommand(cmdOk);
		addCommand(cmdReply);
		addCommand(cmdDelete);
		
		try {
			// The six children are added in label and value pairs: sender, then created time, then
			// subject.
			MultipleCustomItem headerItem = ItemFactory.createMultipleCustomItem(2, "27%,69%");
			headerItem.addChild(ItemFactory.createSingleStringItem(Locale.get(104) + ":", 2))
			.addChild(ItemFactory.createSingleStringItem(m_message.getSenderUserName(), 4))
			.addChild(ItemFactory.createSingleStringItem(Locale.get(114) + ":", 2))
			.addChild(ItemFactory.createSingleStringItem(MicroUtils.formatDateTime(m_message.getCreated()), 4))
			.addChild(ItemFactory.createSingleStringItem(Locale.get(115) + ":", 2))
			.addChild(ItemFactory.createSingleStringItem(m_message.getSubject(), 4));

			// Messages with a negative ID get only the OK and delete buttons. Any ID of zero or
			// more also gets reply.
			if (m_message.getMessageID() >= 0) {
				appendCenter(SectionBuilder.start(true).addRibbon().removeShadow()
				.addItem(ItemFactory.createSingleCustomItem(headerItem.getRoot()))
				.addItem(ItemFactory.createSingleCustomItem(
						ItemFactory.createSingleStringItem(m_message.getBody()).getRoot()))
				.addItem(ModalButtonItemBuilder
						.start(2).addItem(ItemFactory.createSingleStringItemCenter(Locale.get(92)), cmdOk)
						.addItem(ItemFactory.createSingleStringItemCenter(Locale.get(111)), cmdReply)
						.addItem(ItemFactory.createSingleStringItemCenter(Locale.get(330)), cmdDelete).build())
				.build());
			}
			else {
				appendCenter(SectionBuilder.start(true).addRibbon().removeShadow()
				.addItem(ItemFactory.createSingleCustomItem(headerItem.getRoot()))
				.addItem(ItemFactory.createSingleCustomItem(
						ItemFactory.createSingleStringItem(m_message.getBody()).getRoot()))
				.addItem(ModalButtonItemBuilder
						.start(1).addItem(ItemFactory.createSingleStringItemCenter(Locale.get(92)), cmdOk)
						.addItem(ItemFactory.createSingleStringItemCenter(Locale.get(330)), cmdDelete).build())
				.build());			
			}
		}
		catch (Exception ex) {
			SODALogger.logError("Failed to draw message view", ex);
		}
	}
	
	public void onHide() {
		// Removes the rendered items so that the next onShow does not append a second copy.
		deleteAll();
	}
	
	public void commandAction(Command command, Item item) {
		// Buttons and form commands both arrive here and are passed on unchanged, with this form
		// as the displayable. If no listener is set, the command is dropped.
		CommandListener listener = UiAccess.cast(UiAccess.getCommandListener(this));
		
		if (listener != null) {
			listener.commandAction(command, this);
		}
	}
	
	public void dismiss() {
		CommandListener listener = UiAccess.cast(UiAccess.getCommandListener(this));

		if (listener != null) {
			// Dismissing counts as pressing OK, so the listener needs no separate dismiss path.
			listener.commandAction(cmdOk, this);
		}
	}
	
	public Message getMessage() {
		return m_message;
	}
	
	public Command getCmdOk() {
		return cmdOk;
	}
	
	public Command getCmdDelete() {
		return cmdDelete;
	}
	
	public Command getCmdReply() {
		return cmdReply;
	}
	
	public void enableNavigation() {
		
	}
	
	public void disableNavigation() {

	}
}
