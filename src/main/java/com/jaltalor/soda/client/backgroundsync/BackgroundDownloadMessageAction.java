/*
 * Downloads one server message by ID into the local inbox, then either raises an Android
 * notification or opens the message in a modal viewer, and queues a confirmation of the push that
 * announced it. preOpenAction sets m_status to 2 and every failure path sets 3; postCloseAction
 * removes the action from the background queue only while it is still 2, so a failed download
 * stays queued for another try. serialize and deserialize persist the message ID, push ID and
 * status so a queued action can be stored and rebuilt.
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

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Handles downloading messages from the server
 */
public class BackgroundDownloadMessageAction extends BackgroundSyncAction {

	/**
	 * Keys for extras on the notification's launch intent: MESSAGE_EXTRA carries true and
	 * MESSAGE_ID_EXTRA carries the message ID.
	 */
	public final static String MESSAGE_ID_EXTRA = "messageID";
	public final static String MESSAGE_EXTRA = "launchedByMessageNotification";

	/**
	 * Stays -1 until the three-argument constructor or deserialize sets it.
	 */
	private int m_messageID=-1;
	private int m_pushID=-1;
	/**
	 * Set by downloadMessage and then read in doAction for the notification or the viewer; it is
	 * not serialized.
	 */
	private Message m_newMessage;

	/**
	 * Leaves both IDs at -1 until deserialize reads them.
	 */
	public BackgroundDownloadMessageAction( ClientContext context ){
		super(context);
	}


	/**
	 *
	 * @param context client context
	 * @param messageID message to download
	 * @param pushID push message to confirm
	 */
	public BackgroundDownloadMessageAction( ClientContext context, int messageID, int pushID ){

		super(context);

		m_messageID = messageID;
		m_pushID = pushID;

	}

	public void preOpenAction(){
		m_status = 2;
	}

	public void openFailed( Exception e ){
		getClientContext().getClientDevice().addSyncLogItem( "Failed to download message(" + m_messageID + ")", e );
		m_status = 3;
	}


	public void doAction(){

		Message testMessage = null;

		// A failing inbox lookup is ignored and treated as not found, so the message is
		// downloaded.
		try{
			testMessage = getClientContext().getClientDevice().getMessagesInbox().getMessage(m_messageID);
		}
		catch( Exception ex ){
			// do nothing
		}

		try{

			// check if the message exists in the local inbox.
			// if the message already exists do not create another copy on the local device.
			if( testMessage == null ){

				downloadMessage();

				getClientContext().getClientDevice().addSyncLogItem( "Message downloaded(" + m_messageID + ")" );
				getClientContext().getFormUpdater().notifyForms( new String[]{"TaskList", "MessageInbox", "MessageHome"}, 6 );

				// confirm the push message
				try{
					// The push is confirmed only after a successful download; an error while
					// queuing is swallowed so the notification or viewer still follows.
					getClientContext().getBackgroundSyncManager().queueAction( new BackgroundConfirmPushAction( getClientContext(), m_pushID ), false );
				}
				catch( Exception ex ){
				}

				// The context must be an AndroidMidlet; otherwise the cast throws and the outer
				// catch sets status 3.
				AndroidMidlet androidMidlet = (AndroidMidlet)getClientContext();
				Context context = androidMidlet.getMidletBridge();

				// While the app is paused or the screen is locked the user gets a notification;
				// otherwise the message is marked and shown at once.
				if( androidMidlet.isPaused() || AndroidLockReceiver.isLocked() ){

					int messageReceivedImageID = context.getResources().getIdentifier( "icon_dot_png", "raw", BrandManager.getAndroidPackage() );

					// show a notification
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					// Intent to handle notification clicked event.
					Intent notificationIntent = new Intent( context, AndroidMidletActivity.class );
					notificationIntent.putExtra( MESSAGE_EXTRA, true );
					notificationIntent.putExtra( MESSAGE_ID_EXTRA, m_newMessage.getMessageID() );
					// Using the message ID as request code gives each message its own
					// PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
					// one.
					PendingIntent launchIntent = PendingIntent.getActivity(context, m_newMessage.getMessageID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					Notification notification = new Notification( messageReceivedImageID, "You have unread message", m_newMessage.getCreated().getTime() );
					notification.setLatestEventInfo(context, m_newMessage.getSubject(), m_newMessage.getBody(), launchIntent );

					// play the notification tone, and vibrate
					notification.defaults = Notification.DEFAULT_ALL;

					// hide the notification after its selected
					notification.flags |= Notification.FLAG_AUTO_CANCEL;		

					// The notification ID is the message ID, so notifying again for the same
					// message replaces the earlier entry.
					mNotificationManager.notify( m_newMessage.getMessageID(), notification );

				}
				else{

					// Display the message in microform
					readMessage( m_newMessage );
					// readMessage has already saved the message with status 1 by the time the
					// viewer opens.
					displayMessage( m_newMessage );

				}

			}
			else{
				// already saved locally, so only confirm the push message
				getClientContext().getBackgroundSyncManager().queueAction( new BackgroundConfirmPushAction( getClientContext(), m_pushID ), false );
			}

		}
		catch( Exception e ){
			// it didn't work leave the message in the queue
			m_status = 3;
		}


	}

	public void postCloseAction(){

		if( m_status == 2 ){
			getClientContext().getBackgroundSyncManager().removeAction( this );
		}

	}

	/**
	 * Reloads the inbox from the device, takes the message out and adds it back with status 1,
	 * then saves the whole list; an IOException is only logged.
	 */
	private void readMessage( Message message ){
		try{
			// modify the status one by one
			MessageList messageRead = getClientContext().getClientDevice().getMessagesInbox(  );

			messageRead.removeMessage( message );
			message.setStatus( 1 );
			messageRead.addMessage( message );
			getClientContext().getClientDevice().saveMessagesInbox( messageRead );
		}
		catch( IOException ex ){
			SODALogger.logError( "Failed to mark messages to - read", ex );
		}
	}

	private void displayMessage( final Message message ){

		final MicroFormMessageView viewer = new MicroFormMessageView(getClientContext(), message);

		getClientContext().getClientGUI().getCurrentDisplay().showModal( viewer, new CommandListener(){

			public void commandAction( Command c, Displayable d ){

				if( c == viewer.getCmdDelete() ){

					// Delete the message
					try{
						// Delete reloads the inbox, removes this message and saves before hiding
						// the modal; if saving fails, an error form is shown whose close hides the
						// modal.
						MessageList messageDeleted = getClientContext().getClientDevice().getMessagesInbox();

						messageDeleted.removeMessage( message );

						getClientContext().getClientDevice().saveMessagesInbox( messageDeleted );
						getClientContext().getClientGUI().getCurrentDisplay().hideModal();
					}
					catch( IOException ioe ){
						MicroFormMessage form = new MicroFormMessage(getClientContext(), "Error deleting message ", 1,ioe);
						((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(form, new MicroClientGUI.MessageListener(){
							public void onClose(){
								getClientContext().getClientGUI().getCurrentDisplay().hideModal();
							}
						});
					}

				}
				else if( c == viewer.getCmdOk() ){
					getClientContext().getClientGUI().getCurrentDisplay().hideModal();
				}
				else if( c == viewer.getCmdReply() ){

					String subject = message.getSubject();

					// The prefix check is case-sensitive: "Hello" becomes "Re: Hello" and "Re:
					// Hello" is kept, but "RE: Hello" becomes "Re: RE: Hello".
					if( !subject.startsWith("Re:") ){
						subject = "Re: " + subject;
					}

					MicroFormMessageNew messageNew = new MicroFormMessageNew(getClientContext(), message.getSenderUserName(), subject, "");
					messageNew.setPreviousForm( getClientContext().getClientGUI().getCurrentDisplay() );

					((MicroClientGUI)getClientContext().getClientGUI()).display( messageNew );

				}

			}

		});

	}
	
	/**
	 * Prunes old messages, fetches the new one, and saves both the message query and the inbox;
	 * any exception propagates to doAction, which sets status 3.
	 */
	private void downloadMessage() throws IOException, AuthenticationException, AuthorizationException{

		// First, lets clean anything too old in the existing MessageList.
		MessageList inbox = getClientContext().getClientDevice().getMessagesInbox();

		MessageQuery query = getClientContext().getClientDevice().getMessageQuery();
		// ageLimit is now minus the age in milliseconds: with 24 hours that is 24 * 3,600,000 =
		// 86,400,000 ms, so messages created more than a day ago are removed.
		long ageLimit = new Date().getTime() - (query.getAgeInHours() * 60 * 60 * 1000);

		// An age of zero or less turns pruning off, leaving the inbox as it is.
		if( query.getAgeInHours() > 0 ){

			Enumeration e = inbox.getMessages();

			while( e.hasMoreElements() ){
				Message msg = (Message)e.nextElement();

				if( msg.getCreated().getTime() < ageLimit ){
					inbox.removeMessage( msg );
				}
			}
		}

		m_newMessage = getClientContext().getSyncManager().downloadMessage( m_messageID );
		inbox.addMessage( m_newMessage );
		// The query's last message ID becomes the downloaded message's ID, and the query is saved
		// before the inbox.
		query.setLastMessageID( m_newMessage.getMessageID() );
		getClientContext().getClientDevice().saveMessageQuery( query );
		getClientContext().getClientDevice().saveMessagesInbox( inbox );

	}

	public void serialize( DataOutput out, int version ) throws java.io.IOException{

		// The leading 4 is written ahead of the fields; deserialize starts at the message ID, so
		// that int has to be read before deserialize is called.
		out.writeInt(4);

		// write the messageID
		out.writeInt( m_messageID );
		out.writeInt( m_pushID );
		out.writeInt( m_status );

	}

	public void deserialize( DataInput in ) throws IOException{

		// Fields are read in the same order serialize writes them: message ID, push ID, status.
		m_messageID = in.readInt();
		m_pushID = in.readInt();
		m_status = in.readInt();

	}

}
