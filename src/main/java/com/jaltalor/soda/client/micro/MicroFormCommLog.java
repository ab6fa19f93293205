/*
 * Shows the device's sync log, newest entry first, and lets the user send it to the log recipient
 * as outbox messages. onShow builds the screen, opens a sorted enumeration over the sync log
 * record store and starts a loading thread (run). That thread reads each record, deletes entries
 * older than seven days, and both displays and collects the rest in m_logList. Send packages
 * m_logList into outbox messages on a worker thread and, when online, queues a background message
 * action and waits for it. OK, Send or a load error sets m_quitLoadingLog, which stops the loader.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientLogItem;
import com.jaltalor.soda.client.backgroundsync.BackgroundMessageAction;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.android.rms.RecordComparator;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreNotOpenException;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

public class MicroFormCommLog extends ModalForm implements CommandListener, Runnable{
		
	/**
	 * 86,400,000 ms; times DAYS_TO_KEEP this gives the 604,800,000 ms age limit used in run.
	 */
	private static final long DAY_IN_MILLI = 1000 * 60 * 60 * 24;
	private static final long DAYS_TO_KEEP = 7;
	
	private static final String LOG_USER = "SODAMobileLog";
	/**
	 * Checked after each entry is appended, so a message body can exceed this by up to one entry
	 * plus its stack trace.
	 */
	private static final int MAX_CHARACTERS_PER_MESSAGE = 38000;
	/**
	 * Static, so sends started from any instance of this form run one at a time.
	 */
	private static final Object m_sendMessageLock = new Object();
			
	private Command cmdOk;
	private Command cmdSend;

	private MultipleCustomItem m_logContainer;

	private RecordStore m_syncLogStore;
	private RecordEnumeration m_logIter = null;
	
	/**
	 * Captured once per onShow, so every age check in one load measures against the same instant.
	 */
	private long m_today = -1;
	
	/**
	 * Written by the loading thread and read by Send, which packages only the entries loaded so
	 * far, including those not shown on screen.
	 */
	private Vector m_logList = new Vector();
	
	/**
	 * Polled by the loading loop on each record; setting it stops loading after the current
	 * record.
	 */
	private boolean m_quitLoadingLog;
	private Thread m_loadingLogThread = new Thread(this);
	
	public MicroFormCommLog(ClientContext ctx) {
		super(ctx, StyleSheet.defaultformStyle);
	}
	
	public void onShow() {
		super.onShow();
		
		m_quitLoadingLog = false;
		
		m_today = System.currentTimeMillis();
		
		cmdOk = new Command(Locale.get(82), Command.BACK, 1);
		cmdSend = new Command(Locale.get(112), Command.ITEM, 2);

		addCommand(cmdOk);
		addCommand(cmdSend);

		NavigationBar naviBar = NavigationBarBuilder
				.start(1)
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(258), 0))
				.addLeftItem(NavigationBarItemBuilder
						.start(0)
						.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
						.addCommand(cmdOk).build())
				.addLeftSeparator()
				.build();
		appendTop(naviBar);

		ContentContainer contentContainer = new ContentContainer();
		m_logContainer = ItemFactory.createMultipleCustomItem();
		contentContainer.add(SectionBuilder
				.start()
				.addRibbon()
				.addItem(ItemFactory.createSingleCustomItem(m_logContainer.getRoot()))
				.addItem(SectionItemBuilder.start()
						.addLeftSeparator()
						.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_message_outbox"))
						.addCommand(cmdSend)
						.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(112))).build())
				.build());

		m_syncLogStore = getMicroClientDevice().getSyncLogStore();
		try {
			// The null filter includes every record, LogComparator orders them newest first, and
			// keepUpdated false keeps the enumeration from tracking the deletions run makes.
			m_logIter = m_syncLogStore.enumerateRecords(null, new LogComparator(), false);
		} catch (RecordStoreNotOpenException e3) {
		}
		
		// Cleared before loading starts so a re-shown form does not send entries from the previous
		// load.
		m_logList.removeAllElements();
		
		if (m_logIter != null) {		
			// A Thread can only be started once, so a new loading thread is created each time
			// the form is shown.
			m_loadingLogThread = new Thread(this);
			m_loadingLogThread.start();
		} else {
			//Problems with the log.  Display a message
			//Let's check and see if it's an new log
			try {
				// A store with no records is reported as an empty log rather than as a load error.
				if (m_syncLogStore.getNumRecords() == 0) {
					//The log is empty
					m_logContainer.addChild(ItemFactory.createSingleStringItem(Locale.get(264), 4));
				} else {
					m_logContainer.addChild(ItemFactory.createSingleStringItem("Error loading log", 4));
				}
			} catch (RecordStoreNotOpenException e) {
				m_logContainer.addChild(ItemFactory.createSingleStringItem("Error loading log", 4));
			}
		}
		
		setCommandListener(this);
		
		appendCenter(contentContainer);
	}

	public void onHide() {
        deleteAll();
	}
	
	public void dismiss() {
		//do nothing
	}
	
	public boolean modalCommandAction(Command c, Displayable d) {
		// Shown by displayModally (sync errors), whose listener replaces this form's own: Send
		// puts the log in the outbox here, and every command closes the log.
		if (c == cmdSend) {
			packageLogList(getClientContext(), m_logList, false, false);
		}
		return true;
	}

	public void enableNavigation() {
		//do nothing
	}
	
	public void disableNavigation() {
		//do nothing
	}

	/**
	 * Builds the identifying block that starts every log message body; the three newlines separate
	 * it from the first entry.
	 */
	private static String getBodyHeader(ClientContext ctx) {
		ClientDevice clientDevice = ctx.getClientDevice();
		StringBuffer sb = new StringBuffer();
		sb.append("- User: ");
		sb.append(clientDevice.getUsername());
		sb.append("\n");
		sb.append("- Hardware ID: ");
		sb.append(clientDevice.getHardwareID());
		sb.append("\n");
		sb.append("- Server: ");
		sb.append(clientDevice.getServiceURL());
		sb.append("\n");
		sb.append("- Version: ");
		sb.append(clientDevice.getApplicationVersion());
		sb.append("\n");
		sb.append("- Platform: ");
		sb.append(clientDevice.getPlatformName());
		sb.append("\n\n\n");
		return sb.toString();
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == cmdOk) {
			m_quitLoadingLog = true;
			getMicroClientGUI().displaySettings();
		} else if (c == cmdSend) {
			// The packaging, the queueing and the wait on the semaphore run here so the UI thread
			// is not blocked.
			Thread asyncTask = new Thread() {
				public void run() {
					try {
						synchronized (m_sendMessageLock) {
							packageLogList(getClientContext(), m_logList, false, false);
							if (getClientContext().getSyncManager().isOnline()) {
								SharedSemaphore semaphore = new SharedSemaphore();
								getClientContext().getBackgroundSyncManager().queueAction(new BackgroundMessageAction(getClientContext(), semaphore), false);
								// Blocks this worker until the background message action releases
								// the semaphore.
								semaphore.lock();
								semaphore.getException();
	
								m_quitLoadingLog = true;
								getMicroClientGUI().displaySettings();
							} else {
								// Offline, the log messages stay in the saved outbox and the user
								// is taken to the message home screen.
								m_quitLoadingLog = true;
								getMicroClientGUI().displayMessageHome();
							}
						}
					} catch (Exception e) {
						// Any exception from packaging, queueing or the semaphore ends up here and
						// is shown modally.
						getMicroClientGUI().displayErrorMessageModally(Locale.get(29),e);
					} finally {
						try {
							join(1);
						} catch (InterruptedException ex) {
							//Do nothing
						}
					}
				}
			};

			// The progress screen is shown before the worker starts, so it is already up while
			// packaging runs.
			getMicroClientGUI().displaySyncStart();
			asyncTask.start();
		}
	}
	
	/**
	 * Walks logList in order, appending each entry's full text and stack trace to the current
	 * body. A message is closed as soon as its body passes MAX_CHARACTERS_PER_MESSAGE, and the
	 * next entry opens a new one with a fresh header and the next section number. Any failure is
	 * swallowed, so messages added before it may not be saved.
	 */
	private static void packageLogList(ClientContext ctx, Vector logList, boolean isError, boolean isFileLog) {
		//Put the log detail into outbox messages, split into chunks
		try { 
			MicroClientDevice clientDevice = (MicroClientDevice)ctx.getClientDevice();
			Message msg = null;
			String bodyText = "";
			MessageList messages = clientDevice.getMessagesOutbox();
			Enumeration logEnum = logList.elements();
			int sectionID = 1;
			while (logEnum.hasMoreElements()) {
				
				if (msg == null) {
					msg = new Message();
					msg.setMessageID(clientDevice.getNextMessageID());
					msg.setRecipients(LOG_USER);
					String title = "";
					if (isFileLog) {
						title += "File Change ";
					} else {
						title += "Sync ";
					}
					if (isError) {
						title += "(Error!) ";
					}
					// For a non-error sync log the first subject is "Sync  - (1)", the second
					// "Sync  - (2)", and so on.
					msg.setSubject(title + " - (" + sectionID + ")");
					bodyText = getBodyHeader(ctx);
				}
	
				ClientLogItem logItem = (ClientLogItem)logEnum.nextElement();
				bodyText += logItem.toStringWithHidden();
				bodyText += logItem.getStacktrace();
				
				// With a 37,900-character body, appending a 300-character entry gives 38,200, so
				// this message is queued and the next entry starts section 2.
				if (bodyText.length() > MAX_CHARACTERS_PER_MESSAGE) {
					msg.setBody(bodyText);
					messages.addMessage(msg);
					
					//Reset it
					msg = null;
					sectionID++;
				}
			}
			
			// Queues the last partly filled message; an empty logList creates no message, but the
			// outbox is still saved.
			if (msg != null) {
				msg.setBody(bodyText);
				messages.addMessage(msg);
			}
			clientDevice.saveMessagesOutbox(messages);
		} catch (Exception e) {
			//Do nothing
		}
	}
	
	public void run() {
		// Stops when OK, Send or an error sets the quit flag, or when every record has been read.
		while (!m_quitLoadingLog && m_logIter.hasNextElement()) {
			//Display the items on the screen
			try {
				int recID = m_logIter.nextRecordId();

				ClientLogItem item = new ClientLogItem("");
				DataInputStream dos = new DataInputStream(new ByteArrayInputStream(m_syncLogStore.getRecord(recID)));
				item.deserialize(dos);
				dos.close();	

				// An entry dated 8 days before m_today differs by 691,200,000 ms, which is over
				// the limit, so it is deleted. One exactly 7 days old is kept because the test is
				// strictly greater.
				if (m_today - item.getDateInMilli() > (DAYS_TO_KEEP * DAY_IN_MILLI)) {
					m_syncLogStore.deleteRecord(recID);
				} else {
					if (item.isShowOnScreen()) {
						if (item.isErrored()) {
							m_logContainer.addChild(ItemFactory.createSingleStringItemLogError(item.toString()));
						} else {
							m_logContainer.addChild(ItemFactory.createSingleStringItem(item.toString(), 4));
						}
					}

					// Kept entries are collected whether or not they are shown, so the sent log
					// can hold more than the screen.
					m_logList.addElement(item);
				}
			} catch (Exception e) {
				// Any failure on a record ends the whole load after adding one error line.
				m_logContainer.addChild(ItemFactory.createSingleStringItem("Error loading log", 4));
				m_quitLoadingLog = true;
			}
		}

		try {
			m_loadingLogThread.join(1);
		} catch (InterruptedException e) {
			//Do nothing
		}
	}
	
	/**
	 * Orders records by log time, later times first, so the enumeration lists the newest entries
	 * at the top. One scratch item is reused to deserialize both records. If either record fails
	 * to deserialize, result keeps its initial 0 and the pair counts as equivalent.
	 */
	private static class LogComparator implements RecordComparator{

		private ClientLogItem m_tempItem = new ClientLogItem("");
		
		public int compare(byte[] rec1, byte[] rec2) {
			int result = 0;
			
			try {
				DataInputStream dos = new DataInputStream(new ByteArrayInputStream(rec1));
				m_tempItem.deserialize(dos);
				long time1 = m_tempItem.getDateInMilli();
				dos.close();
				
				dos = new DataInputStream(new ByteArrayInputStream(rec2));
				m_tempItem.deserialize(dos);
				long time2 = m_tempItem.getDateInMilli();
				dos.close();
				
				if (time1 > time2) {
					result = RecordComparator.PRECEDES;
				} else if (time1 < time2) {
					result = RecordComparator.FOLLOWS;
				} else {
					result = RecordComparator.EQUIVALENT;
				}
			} catch (Exception e) { }
			
			return result;
		}
	}
}
