/*
 * Synchronizes messages with the server and shows new ones to the user, or shows one stored
 * message when built with a message ID. doAction either looks up and shows that message, or runs
 * syncMessages. syncMessages uploads the outbox, prunes old sent and inbox messages, downloads new
 * messages and fills m_newMessages. When no lock is held, each new message becomes a system
 * notification while the app is paused or the device is locked; otherwise the last one is marked
 * read and shown in a modal view. A caller that passes a SharedSemaphore gets exceptions recorded
 * on it and is released in postCloseAction, and sees no notifications.
 */
package com.jaltalor.soda.client.backgroundsync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidMidletActivity;
import com.jaltalor.soda.client.android.AndroidLockReceiver;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormMessageNew;
import com.jaltalor.soda.client.micro.MicroFormMessageView;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class BackgroundMessageAction extends BackgroundSyncAction
{
	/**
	 * Intent extra keys set on every notification intent in doAction: a true flag, and the ID of
	 * the message the notification is for.
	 */
	public final static String MESSAGE_EXTRA = "launchedByMessageNotification";
	public final static String MESSAGE_ID_EXTRA = "messageID";
	/**
	 * -1 means sync mode; any value of zero or more makes doAction display that inbox message and
	 * skip syncing.
	 */
	private int m_displayMessageID = -1;
	/**
	 * Optional. When set, doAction neither notifies nor displays, failures are stored on it, and
	 * postCloseAction releases it.
	 */
	private SharedSemaphore m_lock;
	/**
	 * Messages downloaded by the latest syncMessages call, in download order; cleared at the start
	 * of each sync.
	 */
	private Vector m_newMessages = new Vector();
	
	public BackgroundMessageAction(ClientContext clientContext) 
	{
		super(clientContext);
	}
	
	public BackgroundMessageAction(ClientContext clientContext, SharedSemaphore lock) 
	{
		this(clientContext);
		this.m_lock = lock;
	}

	public BackgroundMessageAction(ClientContext clientContext, int displayMessageID) 
	{
		this(clientContext);
		this.m_displayMessageID = displayMessageID;
	}

	public void preOpenAction()
	{
		if ( m_lock != null )
		{
		}
	}

	public void openFailed(Exception exception)
	{
		if (m_lock != null)
		{
			m_lock.setException(exception);
		}
	}

	public void doAction()
	{
		try
		{
			// Display path: scans the inbox for a matching ID. If none matches, nothing is shown,
			// and the method returns without syncing either way.
			if(m_displayMessageID >= 0){
				MessageList ml = getClientContext().getClientDevice().getMessagesInbox();
				Enumeration e = ml.getMessages();
				while(e.hasMoreElements()){
					Message message = (Message)e.nextElement();
					if(message.getMessageID() == m_displayMessageID){
						//Mark the message as read and show it
						readMessage(message);
						displayMessage(message);
						break;
					}
				}
				return;
			}
			syncMessages();

			// Notifications and display only happen for callers without a lock, and only when the
			// sync downloaded at least one message.
			if (m_lock == null && m_newMessages.size() > 0)
			{
				// The cast assumes the client context is the Android midlet, whose bridge is the
				// Android Context used for resources, the notification service and intents.
				AndroidMidlet midlet = (AndroidMidlet)getClientContext();
				Context bridge = (Context)midlet.getMidletBridge();
				
				if(midlet.isPaused() || AndroidLockReceiver.isLocked()){
					// The icon is looked up by resource name once and reused for every
					// notification in the loop.
					int icon = bridge.getResources().getIdentifier("icon_dot_png", "raw", BrandManager.getAndroidPackage());
					NotificationManager notificationManager = (NotificationManager)bridge.getSystemService(Context.NOTIFICATION_SERVICE);
					for(int i = 0; i < m_newMessages.size(); i++){
						Message message = (Message)m_newMessages.elementAt(i);
						Intent notificationIntent = new Intent(bridge, AndroidMidletActivity.class);
						notificationIntent.putExtra(MESSAGE_EXTRA, true);
						notificationIntent.putExtra(MESSAGE_ID_EXTRA, message.getMessageID());
						// The message ID serves as both the PendingIntent request code and the
						// notification ID, so each message gets its own notification and its own
						// intent extras. FLAG_UPDATE_CURRENT refreshes those extras when the same
						// ID is notified again.
						PendingIntent intent = PendingIntent.getActivity(bridge, message.getMessageID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = new Notification(icon, "You have unread message", message.getCreated().getTime());
						notification.setLatestEventInfo(bridge, message.getSubject(), message.getBody(), intent);
						notification.defaults = Notification.DEFAULT_ALL;
						// FLAG_AUTO_CANCEL removes the notification when the user taps it.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(message.getMessageID(), notification);		
					}
				}else{
					// Only the last element, the message downloaded last, is shown. With three new
					// messages, the first two stay unread in the inbox.
					Message message = (Message)m_newMessages.elementAt(m_newMessages.size()-1);
					if(message != null){
						readMessage(message);
						displayMessage(message);
					}
				}		
			}
			
		}
		catch (Exception exception)
		{
			// Without a lock, exceptions from sync or display end here with no record.
			if (m_lock != null)
			{
				m_lock.setException(exception);
			}
		}
	}

	/**
	 * Runs after close, so any exception doAction recorded is already on the lock when the waiting
	 * caller wakes.
	 */
	public void postCloseAction()
	{
		if (m_lock != null)
		{
			m_lock.release();
		}
	}
	
	//Mark the message as read
		private void readMessage(Message message){
			try
			{
				// The stored copy is replaced by removing it and re-adding it with status 1, then
				// the whole inbox is saved. An IOException is only logged, and the caller still
				// goes on to display the message.
				MessageList list = getClientContext().getClientDevice().getMessagesInbox();
				list.removeMessage(message);
				message.setStatus(1);
				list.addMessage(message);
				getClientContext().getClientDevice().saveMessagesInbox(list);
			}
			catch (IOException e)
			{
				SODALogger.logError("Failed to mark messages to - read", e);
			}
		}
		
		/**
		 * Refreshes the task list and message forms, then shows the message modally. The listener
		 * handles Delete, OK and Reply; any other command does nothing.
		 */
		private void displayMessage(final Message message){
			final MicroFormMessageView messageForm = new MicroFormMessageView(getClientContext(), message);

			getClientContext().getFormUpdater().notifyForms(new String[] { "TaskList",
					"MessageInbox", "MessageHome" },
					6);
			
			//Show the message as a modal screen
			getClientContext().getClientGUI().getCurrentDisplay().showModal(messageForm, new CommandListener() {
				public void commandAction(Command command, Displayable displayable){
					// Delete removes the message from the stored inbox, and the modal closes only
					// after the save succeeds. On an IOException an error form is shown instead,
					// and closing it hides the modal.
					if(command == messageForm.getCmdDelete())
					{
						try
						{
							MessageList list = getClientContext().getClientDevice().getMessagesInbox();
							list.removeMessage(message);
							getClientContext().getClientDevice().saveMessagesInbox(list);
							//on success hide modal form
							getClientContext().getClientGUI().getCurrentDisplay().hideModal();
						}
						catch (IOException ioe)
						{
							MicroFormMessage messageForm2 = new MicroFormMessage(getClientContext(), "Error deleting message ",
									1, ioe);
							((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(messageForm2, new MicroClientGUI.MessageListener()
							{
								public void onClose()
								{
									getClientContext().getClientGUI().getCurrentDisplay().hideModal();
								}
							});
						}
					}
					else if (command == messageForm.getCmdOk())
					{ 
						getClientContext().getClientGUI().getCurrentDisplay().hideModal();
					}
					else if (command == messageForm.getCmdReply())
					{
						String subject = message.getSubject();
						// Adds the prefix once: "Hello" becomes "Re: Hello", while "Re: Hello" is
						// left as is.
						if(!subject.startsWith("Re:")){
							subject = "Re: " + subject;
						}
						// This local shadows the outer messageForm within this branch. The reply
						// form gets the sender as recipient and an empty body, and records the
						// current display as its previous form.
						MicroFormMessageNew messageForm = new MicroFormMessageNew(getClientContext(), message.getSenderUserName(), subject, "");
						messageForm.setPreviousForm(getClientContext().getClientGUI().getCurrentDisplay());
						((MicroClientGUI)getClientContext().getClientGUI()).display(messageForm);
					}
					return;
				}
			});
		}
	
	/**
	 * Upload happens before download. The outbox and sent box are saved before downloading, so
	 * messages already moved to the sent box stay moved even if the download throws.
	 */
	private void syncMessages() throws IOException, AuthenticationException, AuthorizationException
	{
		m_newMessages.removeAllElements();
		
		MessageQuery query = getClientContext().getClientDevice().getMessageQuery();

		// Cutoff in epoch milliseconds: an age of 24 hours puts it 86,400,000 ms before now.
		// Messages created earlier are pruned, but only when the age is above zero.
		long ageLimit = (new Date()).getTime() - (query.getAgeInHours() * 60 * 60 * 1000);

		MessageList outgoingMessages = getClientContext().getClientDevice().getMessagesOutbox();
		MessageList sentMessages = getClientContext().getClientDevice().getMessagesSentbox();

		Enumeration e = outgoingMessages.getMessages();
		Vector messagesToRemove = new Vector();

		// Upload the outgoing messages; messages that fail to upload stay in the outbox
		while (e.hasMoreElements())
		{
			try
			{
				// Each send is caught on its own, so one failed message does not stop the rest
				// from being tried.
				Message item = (Message)e.nextElement();
				getClientContext().getSyncManager().sendMessage(item);
				messagesToRemove.addElement(item);
			}
			catch (Exception exception)
			{
				// sending of a message failed
			}
		}

		// move the transferred messages from the outgoing messages to the sent messages folder
		for (e = messagesToRemove.elements(); e.hasMoreElements();)
		{
			// Sent messages are collected first and moved here, after the upload loop has finished
			// enumerating the outbox.
			Message item = (Message)e.nextElement();
			sentMessages.addMessage(item);
			outgoingMessages.removeMessage(item);
		}

		if (query.getAgeInHours() > 0)
		{
			for (e = sentMessages.getMessages(); e.hasMoreElements();)
			{
				Message item = (Message)e.nextElement();
				if (item.getCreated().getTime() < ageLimit)
				{
					sentMessages.removeMessage(item);
				}
			}
		}

		getClientContext().getClientDevice().saveMessagesOutbox(outgoingMessages);
		getClientContext().getClientDevice().saveMessagesSentbox(sentMessages);

		MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
		// The download happens before the inbox is pruned, so a newly downloaded message older
		// than the cutoff is still added.
		MessageList downloadedMessages = getClientContext().getSyncManager().downloadMessages(query);

		if (query.getAgeInHours() > 0)
		{
			for (e = messages.getMessages(); e.hasMoreElements();)
			{
				Message item = (Message)e.nextElement();

				if (item.getCreated().getTime() < ageLimit)
				{
					messages.removeMessage(item);
				}
			}
		}

		// add the newly downloaded messages to the inbox and update the latest id
		e = downloadedMessages.getMessages();
		// With nothing downloaded, the query and its last ID are left unchanged and unsaved, but
		// the pruned inbox is still saved below.
		if (e.hasMoreElements())
		{
			int lastId = 0;
			for (; e.hasMoreElements();)
			{
				Message message = (Message)e.nextElement();
				messages.addMessage(message);
				m_newMessages.addElement(message);
				// Keeps the largest ID, not the last one seen: IDs 7, 12, 9 give 12.
				if (message.getMessageID() > lastId)
				{
					lastId = message.getMessageID();
				} 
			}
			
			query.setLastMessageID(lastId);
			getClientContext().getClientDevice().saveMessageQuery(query);			
		}

		// Saved in every case that reaches here, persisting both the pruning and any additions.
		getClientContext().getClientDevice().saveMessagesInbox(messages);
	}
}
