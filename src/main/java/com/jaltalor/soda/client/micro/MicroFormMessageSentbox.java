/*
 * Lists the sent messages as tappable rows and handles opening, replying to and deleting them.
 * onShow builds a navigation bar with a back command, loads the sentbox from the client device,
 * and adds one row per message, mapping each row's root item to its message in m_messageHash.
 * commandAction(Command, Item) finds the message for the tapped row. Open shows it in a modal
 * MicroFormMessageView, whose commands an inner listener handles. Delete removes the message,
 * saves the list and rebuilds the form, always calling onHide before onShow so the old rows and
 * map entries are dropped before new ones are added.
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
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormMessageSentbox extends MicroClientForm implements ItemCommandListener, CommandListener {

	/**
	 * Recreated on every onShow, so the == checks in commandAction only match the instances
	 * attached during the latest show.
	 */
	private Command cmdOpen;
	private Command cmdDelete;
	private Command cmdBack;
	
	/**
	 * Maps the root Item of each message row to its Message. It is filled in onShow, emptied in
	 * onHide, and read in commandAction.
	 */
	private Hashtable m_messageHash;
	
	public MicroFormMessageSentbox(ClientContext context) {
		super(context, StyleSheet.defaultformStyle);
		
		// Created once here and reused across shows, which is why onHide has to clear it.
		m_messageHash = new Hashtable();
	}
	
	public void onShow() {
		super.onShow();
		
		// The sort arguments (1, 2, 2) only order these commands among each other; open and delete
		// are item commands on every row, while back is a form command.
		cmdOpen = new Command(Locale.get(93), Command.ITEM, 1);
		cmdDelete = new Command(Locale.get(99), Command.ITEM, 2);
		cmdBack = new Command(Locale.get(82), Command.BACK, 2);
		
		NavigationBar naviBar = NavigationBarBuilder
		.start(1)
		.addCenterItem(ItemFactory.createSingleStringItem(
				Locale.get(113), 0))
		.addLeftItem(NavigationBarItemBuilder
				.start(0)
				.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
				.addCommand(cmdBack).build())
		.addLeftSeparator().build();
		
		// The navigation bar's left item carries cmdBack, so tapping the arrow goes through
		// commandAction(Command, Displayable) like the form-level back command.
		appendTop(naviBar);
		
		ContentContainer contentContainer = new ContentContainer();
		SectionBuilder sectionBuilder = SectionBuilder.start().addRibbon();
		
		// If reading the sentbox throws IOException, no section is added, and the form shows the
		// navigation bar above an empty content container.
		try {
			/* Get messages and sort */
			MessageList messages = getClientContext().getClientDevice().getMessagesSentbox();
			
			// A null result sends the code to the fallback branch, which enumerates the list with
			// MessageList's created-inverse comparator instead.
			Message[] sortedMessages = ClientUtils.getSortedMessages(messages);
			if (sortedMessages != null) {
				for (int i = 0; i < sortedMessages .length; ++i) {
					Message message = sortedMessages[i];
				
					SectionItem messageItem = SectionItemBuilder.start(4)
					.addLeftSeparator()
					.addCommand(cmdOpen, this).addSubCommand(cmdDelete)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox"))
					.addCenterItem(MessageItemBuilder.start().addTitle(message.getRecipients())
									.addDate(message.getCreated())
									.addContent(message.getSubject())
									.build())
					.build();
				
					sectionBuilder.addItem(messageItem);
					// commandAction looks the message up by the Item it receives, so this key must
					// be the same item that carries cmdOpen and cmdDelete.
					m_messageHash.put(messageItem.getRoot(), message);
				}
			}
			else {
				Enumeration iter = messages.getMessages(new MessageList.MessageCreatedInverseComparator());
				
				while (iter.hasMoreElements()) {
					Message message = (Message)iter.nextElement();
					SectionItem messageItem = SectionItemBuilder.start(4)
					.addLeftSeparator()
					.addCommand(cmdOpen, this).addSubCommand(cmdDelete)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox"))
					.addCenterItem(MessageItemBuilder.start().addTitle(message.getRecipients())
									.addDate(message.getCreated())
									.addContent(message.getSubject())
									.build())
					.build();	
				
					sectionBuilder.addItem(messageItem);
					m_messageHash.put(messageItem.getRoot(), message);
				}
			}
			
			contentContainer.add(sectionBuilder.build());
		}
		catch (IOException ioe) {
		}
		
		// Added to the form as well as the navigation bar, so a hardware back key also reaches the
		// second commandAction.
		addCommand(cmdBack);
		setCommandListener(this);
		
		appendCenter(contentContainer);
	}
	
	public byte[] getState() throws IOException {
		return null;
	}
	
	public void setState(byte[] state) throws IOException {
		
	}
	
	public void onHide() {
		deleteAll();
		
		m_messageHash.clear();
	}
	
	public void commandAction(Command c, Item item) {
		// Looked up once before branching, since both the open and delete paths need the same
		// message.
		Message message = (Message)m_messageHash.get(item);
		
		if (c == cmdOpen) {
			// Declared final so the anonymous listener below can compare against this viewer's
			// commands.
			final MicroFormMessageView viewer = new MicroFormMessageView(getClientContext(), message);
			
			// The inner listener receives the commands of the modal view, not of this form.
			showModal(viewer, new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					if (c == viewer.getCmdDelete()) {
						try {
							MessageList messages = getClientContext().getClientDevice().getMessagesSentbox();
							messages.removeMessage(message);
							getClientContext().getClientDevice().saveMessagesSentbox(messages);
							
							// The list is rebuilt underneath while the modal is still up, and
							// hideModal then reveals the updated list.
							onHide();
							onShow();
							
							hideModal();
						}
						catch (IOException ioe) {
							MicroFormMessage error = new MicroFormMessage(getClientContext(), "Error deleting message ", 1, ioe);
							// Even when saving fails, closing the error message still rebuilds the
							// list and closes the modal view.
							getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {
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
						// The prefix check keeps replies from stacking: "Hi" becomes "Re: Hi",
						// while "Re: Hi" stays as it is. The check is case-sensitive, so "RE: Hi"
						// becomes "Re: RE: Hi".
						String subject = message.getSubject();
						if (!subject.startsWith("Re:")) {
							subject = "Re: " + subject;
						}
						
						// The reply goes to the message's recipients, not its sender.
						MicroFormMessageNew composer = new MicroFormMessageNew(getClientContext(), message.getRecipients(), subject, "");
						// The composer is displayed directly, without calling hideModal first.
						getMicroClientGUI().display(composer);
					}
				}
			});
		}
		else if (c == cmdDelete) {
			try {
				MessageList messages = getClientContext().getClientDevice().getMessagesSentbox();
				messages.removeMessage(message);
				getClientContext().getClientDevice().saveMessagesSentbox(messages);
				
				// Rebuilds after onHide, as the outbox does, so the old rows and map entries go.
				onHide();
				onShow();
			}
			catch (IOException ioe) {
				MicroFormMessage error = new MicroFormMessage(getClientContext(), "Error deleting message ", 1, ioe);
				// Unlike the modal path, no rebuild follows a failed delete, so the list keeps
				// showing the row.
				getMicroClientGUI().displayMessage(error, null);
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Every other form command is ignored here. The row commands go to commandAction(Command,
		// Item) instead.
		if (c == cmdBack) {
			getMicroClientGUI().displayMessageHome();
		}
	}
	
	public void enableNavigation() {
		
	}
	
	public void disableNavigation() {

	}
}
