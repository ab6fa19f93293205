package com.jaltalor.soda.client;

import android.os.Looper;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidRemoteLaunchManager;
import com.jaltalor.soda.client.android.AndroidRemoteProperties;
import com.jaltalor.soda.client.backgroundsync.BackgroundFullSyncAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundLoginTestAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundSurveyCodeAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundUploadResponseAction;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.events.AlarmExpiredEvent;
import com.jaltalor.soda.client.events.AlarmReminderEvent;
import com.jaltalor.soda.client.events.CreateAlarmResponseEvent;
import com.jaltalor.soda.client.events.CreateResponseEvent;
import com.jaltalor.soda.client.events.DiscardResponseEvent;
import com.jaltalor.soda.client.events.Event;
import com.jaltalor.soda.client.events.GotoFormEvent;
import com.jaltalor.soda.client.events.LoginTestEvent;
import com.jaltalor.soda.client.events.NextEvent;
import com.jaltalor.soda.client.events.OpenResponseEvent;
import com.jaltalor.soda.client.events.QuitEvent;
import com.jaltalor.soda.client.events.SaveResponseEvent;
import com.jaltalor.soda.client.events.SurveyCodeEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.events.TimeoutEvent;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.MicroRichTextParser;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.ScriptConstants;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handles all events.  Event processing is done sequentially in a separate
 * thread.  This prevents pauses in the user interface that could occur if an 
 * event processing is done in the gui thread.  Events are added to the back of 
 * the queue via {@link #queueEvent(Event)}.  Events are removed from the front of 
 * the queue to processed via {@link Event#visit(ClientEngine)}.  
 *
 */
public class ClientEngine extends ClientContextAware implements Runnable, VarRefObserver  {
	
	/**
	 * Action codes passed to quitAction and carried by save and discard events. RESTART opens a
	 * new response on the same task, SURVEY shows the survey home for the task, REMOVE removes the
	 * task, and MENU and QUIT end at the home view or the remote quit path.
	 */
	public final static int MENU = 1;
	public final static int RESTART = 2;
	public final static int QUIT=3;
	public final static int SURVEY=4;
	public final static int REMOVE=5;
	
	private SODAFormGroup m_formGroup;
	private SODAForm m_form;
	private VariableDefinitions m_variableDefinitions;
	private Categories m_categories;
	private UserInterface m_ui;
	/**
	 * Volatile because the timeout thread, the GUI thread and the event thread all read it. A
	 * non-null value is the only test isResponseOpen uses for an open response.
	 */
	private volatile Response m_response;
	private Variables m_variables;
	private FormStack m_formStack;
	private Task m_task;
	
	/**
	 * Variable index of the current form. It is stored in every FormStackRec so that going back
	 * restores it, and setVarIndex keeps it at 1 or more.
	 */
	private int m_varIndex = 1;
	
	/**
	 * Wall-clock millisecond values. m_opened feeds getElapsed and m_lastEdited feeds the timeout
	 * check. -1 means not yet set; both are assigned before a response is shown.
	 */
	private long m_opened = -1;
	private long m_lastEdited = -1;
	
	private volatile boolean m_quit = false;
	private final ClientScriptEngine m_scriptEngine;
	private BlockingQueue m_queue;
	
	private volatile Thread m_eventWorker;
	private volatile Thread m_timeoutWorker;
	
	public ClientEngine(ClientContext context)  {
		super(context);
		this.m_formGroup = null;
		this.m_form = null;
		this.m_variableDefinitions = null;
		this.m_categories = null;
		this.m_ui = null;
		this.m_response = null;
		this.m_variables = null;
		this.m_formStack = null;
		this.m_task = null;
		m_scriptEngine = new ClientScriptEngine(context);
		m_queue = new BlockingQueue();
	}
	
	/**
	 * Starts the event worker and the timeout checker. Both loop until m_quit is set, so start
	 * must not run again before stop, or a second pair of threads would share the queue.
	 */
	public void start() {
		synchronized(this) {
			m_quit = false;
			//Create a queue worker thread
			m_eventWorker = new Thread(this, "Main Event Thread");
			m_eventWorker.start();
			
			//Create a response timeout check
			m_timeoutWorker = new Thread(new Runnable() {
				public void run() {
					// The check runs under the engine lock so that m_response cannot be closed
					// between isResponseOpen and its use here. Sleeping every 3 s means a timeout
					// fires up to about 3 s late, e.g. timeout 60 s, last edit at t=0, event
					// queued somewhere between 61 s and 64 s.
					while (!m_quit) {
						synchronized(ClientEngine.this) {
							if (isResponseOpen()) {
								//Check for timeout if response is open
								if (m_response.getTimeout() > 0) {
									// Elapsed time is in whole seconds to match getTimeout. With
									// m_lastEdited 1,000,000 and now 1,061,500 the value is 61,
									// which exceeds a 60 s timeout.
									long elapsed = (System.currentTimeMillis() - m_lastEdited)/1000;
									if (elapsed > m_response.getTimeout()) {
										//TIMEOUT!
										if (!m_response.getTimeoutTriggered()) {
											queueEvent(new TimeoutEvent(m_response.getClientID()));
											m_response.setTimeoutTriggered(true);
										}
									}
								}
							}
						}
						
						try {
							Thread.sleep(3000);
						} catch (InterruptedException iee) {
							//Do nothing
						}
					}
				}
			}, "Timeout Thread");
			
			m_timeoutWorker.start();
		}
	}
	
	/*
	 * @see com.jaltalor.soda.client.VarRefObserver#notify(com.jaltalor.soda.client.SODAVar)
	 */
	public void notify(SODAVar variable) {
		// Any variable change counts as an edit and restarts the timeout window.
		synchronized(this) {
			m_lastEdited = System.currentTimeMillis();
		}
	}
	
	public void resetLastEditedTime() {
		m_lastEdited = System.currentTimeMillis();
	}
	
	public void disableTimeout() {
		m_response.setTimeoutTriggered(true);
	}
	
	/**
	 * m_quit stops both loops, and the interrupt wakes the timeout thread from its sleep. The
	 * QuitEvent wakes the event thread if it is blocked in pop. join(1) waits only about a
	 * millisecond, so the threads may still be finishing when the references are cleared.
	 */
	public void stop() {
		synchronized(this) {
			m_quit = true;
			m_timeoutWorker.interrupt();
			queueEvent(new QuitEvent());
		}
		
		try {
			m_eventWorker.join(1);
			m_eventWorker = null;
			m_timeoutWorker.join(1);
			m_timeoutWorker = null;
			System.gc();
		} catch (InterruptedException iee) {
			//Do nothing
		}
	}
	
	private void printSystemErrorMessage(Exception ex, String message) {
		MicroFormMessage error = new MicroFormMessage(getClientContext(), 
				message, 1, ex);
		((MicroClientGUI) getClientContext().getClientGUI()).displayMessage(error, 
				new MicroClientGUI.MessageListener() {
					public void onClose() {
						//Do nothing
					}
				});
	}
	
	/**
	 * Startup runs in a fixed order on the event thread: task migration, reload of sync actions,
	 * language choice, license, auto-resume, then the event loop. Each step catches its own
	 * exceptions so that one failure does not stop the later steps, except a declined license,
	 * which quits.
	 */
	public void run() {
		
		//Prepare the event thread as a Looper
		Looper.prepare();
		
		//Migrate tasks if needed
		try {
			getClientContext().getClientDevice().migrateTasksFromPreV3();
		} catch (Exception ex) {
			printSystemErrorMessage(ex, "Task migration failed");
		}
		
		//Reload the background sync action list
		try {
			getClientContext().getClientDevice().reloadSyncActionList();
			getClientContext().getBackgroundSyncManager().requeueSyncAcions();
		} catch (Exception ex) {
			printSystemErrorMessage(ex, "Failed to reload background sync actions");
			// If sync actions cannot be reloaded, both the stored list and the queue are cleared,
			// so the sync manager does not run on a partial list.
			getClientContext().getClientDevice().addSyncLogItem("Failed to reload background " +
					"sync actions. Clear exist sync actions." , ex);
			getClientContext().getBackgroundSyncManager().clearActions();
			getClientContext().getBackgroundSyncManager().clearQueue();
		}
		
		//Ask for the application GUI language
		try {
			if (getClientContext().getClientDevice().getApplicationLang()==null) {
				getClientContext().getClientGUI().displayLanguagesModally();
			}
		} catch (Exception ex) {
			printSystemErrorMessage(ex,
					"Failed to display language selection");
		}
		
		//Ask for a license agreement
		try {
			if (!getClientContext().getClientDevice().hasAcceptedLicense()) {
				if (!getClientContext().getClientGUI().displayLicenseModally()) {
					//Did not accept the license agreement, so quit
					getClientContext().quitApp();
					return;
				} else {
					getClientContext().getClientDevice().setAcceptedLicense(true);
				}
			}
		} catch (Exception ex) {
			printSystemErrorMessage(ex, "Failed to display license agreement");
		}
		
		//Only resume if we did not receive an event
		if (m_queue.size()==0) {
			//Resume the last task automatically if one exists
			try {
				Response response = getClientContext().getClientDevice().getLastOpenedResponse();
				if (response!=null) {
					StringBuffer hiddenLog = new StringBuffer();
					hiddenLog.append(MicroUtils.getDetailInfo(response));
					getClientContext().getClientDevice().addSyncLogItem("Auto-Resume last response", hiddenLog.toString(), null);
					
					TaskList tasks = getClientContext().getClientDevice().getTasks();
					// If the response's task no longer exists, nothing is queued and the home view
					// is shown below.
					Task task = tasks.getTask(response.getTaskID());
					if (task!=null) {
						queueEvent(new OpenResponseEvent(task, response));
					}

					// On a remote launch that is not a resume, the reopened response is saved
					// straight away with state 1 and action 1 after it opens. The save event is
					// queued behind the open event, so the open runs first.
					if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely){
						if(AndroidRemoteProperties.getInstance().IsResuming){
							AndroidRemoteProperties.getInstance().IsQuitAvailable = true;
						}else{
							queueEvent(new SaveResponseEvent(1, 1, true));
						}
					}
				}else{
					if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
						AndroidRemoteProperties.getInstance().IsQuitAvailable = true;
				}
			} catch (Exception ex) {
				//If we can't resume the last task, maybe the task was deleted already
				m_queue.clear();
				printSystemErrorMessage(ex, "The application has recovered from an unexpected crash " +
						"and was not able to resume the last survey in progress.  This survey " +
						"can not be recovered");
			}
		}
		
		//If no task is resumed, display the home view
		if(m_queue.size()==0){
			// On a remote launch the home view is shown only when resuming, so the remote flow
			// controls what appears otherwise.
			if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
				getClientContext().getClientGUI().displayHome();
			} else {
				if (AndroidRemoteProperties.getInstance().IsResuming) {
					getClientContext().getClientGUI().displayHome();
				}
			}
		}

		// Exceptions from a single event are logged and the loop goes on, so one failing event
		// does not stop event processing. The loop ends only through m_quit, which QuitEvent or
		// stop sets.
		while (!m_quit) {
			try {
				if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
					AndroidMidlet.getMidlet().getRemoteLaunchManager().processAction();
				}
				
				// pop blocks until an event is available. A null return, such as after QuitEvent
				// releases the queue, is skipped.
				Event event = (Event) m_queue.pop();
				if(event!=null) {
					event.visit(this);
				}
			} catch (Exception e) {
				SODALogger.logError("ClientEngine event process failed", e);
			}
			
		}
	}
	
	/**
	 * Adds an event to the back of the queue; it may be called from any thread.
	 */
	public void queueEvent(Event event) {
		//Don't queue alarm expired events when no response is open
		if(event instanceof AlarmExpiredEvent) {
			// Alarm expiry only matters to an open response, so when none is open the event is
			// dropped before it reaches the queue.
			if(!isResponseOpen()) {
				return;
			}
		}
		
		m_queue.push(event);
		
		//If we queue a quit or timeout event, cancel the current modal
		if(event instanceof QuitEvent || event instanceof TimeoutEvent) {
			getClientContext().getClientGUI().cancelCurrentModal();
		}
	}
	
	/**
	 * Replaces m_response with a freshly loaded copy when the open response was changed elsewhere,
	 * for example by a background upload. The query takes every state and sync action so that the
	 * response is found whatever it now holds. If no match is found, m_response is left as it was.
	 */
	public void reloadCurrentResponse(int updatedResponseClientID) {
		if (isResponseOpen() && m_response.getClientID()==updatedResponseClientID) {
			try {
				ResponseQuery query = new ResponseQuery();
				query.setComplete(true);
				query.setDisqualified(true);
				query.setTerminated(true);
				query.setOpen(true);
				query.setSyncActionUploadAndKeep(true);
				query.setSyncActionUploadAndRemove(true);
				
				ResponseList responseList = getClientContext().getClientDevice().getResponses(query);
				Enumeration responseIter = responseList.getResponses();
				while(responseIter.hasMoreElements()) {
					Response response = (Response) responseIter.nextElement();
					if(response.getClientID()==updatedResponseClientID) {
						m_response = response;
						break;
					}
				}
			} catch (IOException ex) {
				SODALogger.logError("Failed to reload current response", ex);
			}
		}
	}
	
	public synchronized Response getResponse() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_response;
	}
	
	public Response getResponseWithoutException() {
		return this.m_response;
	}
	
	public synchronized Variables getVariables() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_variables;
	}
	
	public synchronized FormStack getFormStack() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_formStack;
	}
	
	public synchronized Categories getProjectCategories(){
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_categories;
	}
	
	public synchronized UserInterface getProjectUI() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_ui;
	}
	
	public synchronized VariableDefinitions getProjectVariables() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_variableDefinitions;
	}
	
	public synchronized SODAForm getCurrentForm() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_form;
	}
	
	public synchronized SODAFormGroup getCurrentFormGroup() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_formGroup;
	}
	
	public synchronized Task getTaskWithoutException() {
		return this.m_task;
	}
	
	public synchronized Task getTask() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_task;
	}
	
	public synchronized int getVarIndex() {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		return this.m_varIndex;
	}
	
	public synchronized void setVarIndex(int varIndex) {
		if(!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		if(varIndex<=0) {
			throw new IllegalArgumentException("Varindex must be greater than 0");
		}
		
		this.m_varIndex = varIndex;
	}
	
	/**
	 * Seconds since the response was opened or resumed in this session, not the response's total.
	 * For example, opened at 10,000 ms and now 75,500 ms gives 65. SaveResponseEvent adds this to
	 * the stored elapsed time.
	 */
	public synchronized int getElapsed() throws IllegalStateException {
		if(!isResponseOpen()) { 
			throw new IllegalStateException("Cannot calculate response elapsed time. No response open.");
		}
		
		long time = System.currentTimeMillis();
		return (int) ((time - m_opened)/1000);
	}
	
	/**
	 * Compares with the device's demo task ID. It is false when no task is loaded.
	 */
	public boolean isDemoTask(){
		if (m_task != null){
			return m_task.getTaskID() == 
			((MicroClientDevice) getClientContext().getClientDevice()).getDemoTaskID();
		}else{
			return false;
		}
	}
	
	/**
	 * Reuses each loaded project component while its component ID matches the task's project
	 * revision. When the ID differs, the old component is closed first (errors ignored) and the
	 * new one is opened. m_task is set only after all three components have opened, so an
	 * exception leaves the previous m_task in place.
	 */
	private void openProjectMetadata(Task task) throws IOException {
		//Open the variable definitions
		if(m_variableDefinitions!=null) {
			if(m_variableDefinitions.getComponentID() != 
				task.getProjectRevision().getVariablesComponentID()) {
				//close old component
				try {
					getClientContext().getClientDevice().closeVariableDefinitions(m_variableDefinitions);
				} catch (IOException ex) {
				}
				m_variableDefinitions = null;
			}
		}
		if (m_variableDefinitions == null) {
			m_variableDefinitions = getClientContext().getClientDevice().
				getVariableDefinitions(task);
			getClientContext().getClientDevice().openVariableDefinitions(m_variableDefinitions);
		}
		
		
		//Open the Categories
		if (m_categories!=null) {
			if(m_categories.getComponentID() != 
				task.getProjectRevision().getCategoriesComponentID()) {
				//close old component
				try {
					getClientContext().getClientDevice().closeCategories(m_categories);
				} catch (IOException ex) {
				}
				m_categories = null;
			}
		}
		if (m_categories==null) {
			m_categories = getClientContext().getClientDevice().
				getCategories(task);
			getClientContext().getClientDevice().openCategories(m_categories);
		}
		
		
		//Open the user interface
		if(m_ui!=null) {
			if (m_ui.getComponentID() != 
				task.getProjectRevision().getUserInterfaceComponentID()) {
				//close old component
				try {
					getClientContext().getClientDevice().closeUserInterface(m_ui);
				} catch (IOException ex) {
				}
				m_ui = null;
			}
		}
		if (m_ui == null) {
			m_ui = getClientContext().getClientDevice().getUserInterface(task);
			getClientContext().getClientDevice().openUserInterface(m_ui);
		}
		
		//Store task
		m_task = task;
	}
	
	/**
	 * Acts only if the timeout belongs to the response that is still open. A timeout form takes
	 * priority; the timeout-state actions run only when there is no timeout form or it cannot be
	 * found.
	 */
	public void visit(TimeoutEvent event) {
		if (isResponseOpen()) {
			if (m_response.getClientID()==event.getClientID()) {
				//Jump to the timeout form if declared
				if (m_response.getTimeoutForm().length()>0) {
					try {
						FormDef form = m_ui.findForm(m_response.getTimeoutForm());
						if (form!=null) {
							// Restarts the timeout window so that the timeout form gets the full
							// timeout period.
							resetLastEditedTime();
							visit(new GotoFormEvent(form, new GotoFormEvent.GotoFormEventListener() {
								public int getNavigationDirection() {
									return 3;
								}

								public void onFinish() {
									//Do nothing
								}
							}));
							return;
						}
					} catch (IOException ioe) {
						SODALogger.logError("Failed to find form: " 
								+ m_response.getTimeoutForm(), ioe);
					}
				}
				
				//Find the next state to receive of the response to get unlocked
				if (m_response.getTimeoutAction()==2 
						|| m_response.getTimeoutAction()==1) {
					switch (m_response.getTimeoutState()) {
						case 7:
							visit(new DiscardResponseEvent(m_response.getTimeoutAction()));
							break;
						case 9:
							visit(new SaveResponseEvent(3, 
									m_response.getTimeoutAction(), false));
							break;
						case 10:
							visit(new SaveResponseEvent(4, 
									m_response.getTimeoutAction(), false));
							break;
						case 11:
							visit(new SaveResponseEvent(2,
									m_response.getTimeoutAction(), false));
							break;
						default:
							//If the response is not in an end state, do nothing
							break;
					} //End switch
				} //End if TerminationAction
			} //End if event computed ID matches m_response computed ID
		} //if response not open, continue on
	}
	
	/**
	 * Runs the survey code redemption as a background action and blocks the event thread on the
	 * semaphore until that action signals. Every later step depends on the result stored in the
	 * lock.
	 */
	public void visit(SurveyCodeEvent event) {
		//Read the task to join
		getClientContext().getClientGUI().displaySyncStart();
		
		//Setup a work signal
		final SharedSemaphore lock = new SharedSemaphore();
		
		//Execute the survey code in a worker
		getClientContext().getSyncManager().resetSyncConfirmation();
		getClientContext().getBackgroundSyncManager().queueAction(
				new BackgroundSurveyCodeAction(getClientContext(),
						event, lock), false);
		
		//Display the busy indicator
		lock.lock();
		
		//Check for errors or process tasks flags
		if (lock.isSucceeded()) {
			try {
				//Get the project ID
				TaskList tasks = getClientContext().getClientDevice().getTasks();					
				// On success the lock's parameter holds the task ID as an Integer, and a new
				// response is created for that task.
				Task task = tasks.getTask(((Integer)lock.getParam()).intValue());
				if (task!=null){
					visit(new CreateResponseEvent(task));
				} else {
					getClientContext().getClientDevice().
						addSyncLogItem("Survey code does not exist. Project may not live or does not exist");
					event.getSurveyCodeListener().onDoesNotExist();
				}
				// onFinish is called whether or not the task was found.
				event.getListener().onFinish();
			} catch (Exception ie) {
				getClientContext().getClientGUI().displayErrorMessageModally(
						"Failed to create task " + ie.getMessage(), ie);
			}
		} else {
			//give an error message
			try {
				// getException rethrows the failure stored by the background action. Each
				// exception type maps to one listener callback, and the most general catch comes
				// last so that the specific types reach their own handlers.
				lock.getException();
			} catch (AuthenticationException ae) {
				getClientContext().getClientDevice().
					addSyncLogItem("Failed to redeem survey code(" + event.getSurveyCode() + ")", ae);
				event.getSurveyCodeListener().onLoginError();
			} catch (DoesNotExistException dnee) {
				getClientContext().getClientDevice().
					addSyncLogItem("Failed to redeem survey code(" + event.getSurveyCode() + ")", dnee);
				event.getSurveyCodeListener().onDoesNotExist();
			} catch (ExpiredException ex) {
				getClientContext().getClientDevice().
					addSyncLogItem("Failed to redeem survey code(" + event.getSurveyCode() + ")", ex);
				event.getSurveyCodeListener().onExpired();
			} catch (OverQuotaException oqe) {
				getClientContext().getClientDevice().
					addSyncLogItem("Failed to redeem survey code(" + event.getSurveyCode() + ")", oqe);
				event.getSurveyCodeListener().onOverQuota();
			} catch (IOException ioe) {
				getClientContext().getClientDevice().
					addSyncLogItem("Failed to redeem survey code(" + event.getSurveyCode() + ")", ioe);
				event.getSurveyCodeListener().onConnectionError(ioe);
			} catch (Exception ie) {
				getClientContext().getClientDevice().
					addSyncLogItem("Failed to redeem survey code(" + event.getSurveyCode() + ")", ie);
				event.getSurveyCodeListener().onSyncError(ie);
			}
		}
	}
	
	/**
	 * Expiry of the open response's own alarm saves it with state 4 and action 1. Alarms with
	 * other names are ignored.
	 */
	public void visit(AlarmExpiredEvent event) {
		if (isResponseOpen() && 
				m_response.getAlarmName().equals(event.getAlarm().getName())) {
			visit(new SaveResponseEvent(4, 
					1, false));
		}
	}
	
	/**
	 * Decides whether an alarm or reminder should fire now. Times are minutes of the day. Nothing
	 * fires once the alarm has been acknowledged today. For example, an alarm at 480 with a 60
	 * minute window fires between 480 and 539. From 540 on, the alarm is marked notified and only
	 * a reminder can fire. A reminder with delay 30 and a 20 minute window fires from 510 to 529,
	 * once per day.
	 */
	private boolean alarmShouldBeDelivered(Alarm alarm, 
			AlarmReminder reminder) {
		boolean deliver = false;
		int time = ClientUtils.minuteOfDay();
		
		if (!ClientUtils.isToday(alarm.getLastAcknowledged())) {
			//HasnotBeenAcknowledged in the last 24 hours
			if(!ClientUtils.isToday(alarm.getLastNotified()) || reminder!=null) {
				//Has not notified in the last 24 hours or A REMINDER IS GRIVEN
				
				//First check to see if we should notify on the parent alarm 
				if (time>=alarm.getMinuteOfDay() && time<(alarm.getMinuteOfDay() 
						+ alarm.minutesUntilNextEventFromAlarm()) ) {
					//Current time starts alarm window after notification time
					deliver = true;
				} else {
					//Current time is after the parent alarm window
					if(time>=(alarm.getMinuteOfDay()  + 
							alarm.minutesUntilNextEventFromAlarm()) ) {
						//Window for the main reminder passed
						alarm.notified();
					}
					
					//Check to see if we should notify on the alarm's 
					//reminder if a reminder is given
					if(reminder!=null) {
						if (ClientUtils.isToday(reminder.getLastNotified())) {
							//We have already notified on this reminder 
							//today, so we can't again
						} else {
							//If current time is within the scope of this reminder
							if (time>=(alarm.getMinuteOfDay() + reminder.getDelay()) && 
									time< (alarm.getMinuteOfDay() + reminder.getDelay() + 
											alarm.minutesUntilNextEventFromReminder(reminder)) ) {
								//Current time starts window after notification time
								deliver = true;
							}  else {
								//Reminder window is passed after current time
								if(time>=(alarm.getMinuteOfDay() + reminder.getDelay() + 
										alarm.minutesUntilNextEventFromReminder(reminder) )) {
									reminder.notified();
								}
							}
						}
					}
				}
			}
		}
		
		return deliver;
	}
	
	public void visit(AlarmReminderEvent event) {
		// The midlet is used only to check for pause, so that the alarm sound plays only while the
		// app is in the foreground.
		AndroidMidlet midlet = (AndroidMidlet) ((MicroClientGUI) getClientContext().
				getClientGUI()).getMIDlet();
		
		Alarm alarm = event.getAlarm();
		AlarmReminder reminder = event.getReminder();
		String reminderName = null;
		if (reminder!=null) {
			if (reminder.getName()!=null) {
				reminderName = reminder.getName();
			}
		}
		
		if (alarmShouldBeDelivered(event.getAlarm(), event.getReminder())) {
			//If a response is NOT open
			if (!isResponseOpen()) {
				try {
					TaskList tasks = getClientContext().getClientDevice().getTasks();
					Task task = tasks.getTask(event.getAlarm().getTaskID());
					if (task==null) {
						//Remove the task alarmsn since the task was deleted
						getClientContext().getAlarmManager().
							removeTaskAlarms(event.getAlarm().getTaskID());
					} else {
						//Check to see if we are over quota
						//responses reached quota, so remove the task alarms
						if (task.getResponseQuota() > 0) {
							ResponseQuery query = new ResponseQuery();
							query.setComplete(true);
							int responseCount = getClientContext().getClientDevice().getTaskResponseCount(
									task, query)
									+ task.getResponseCount();
							if (responseCount >= task.getResponseQuota()) {
								getClientContext().getAlarmManager().
									removeTaskAlarms(event.getAlarm().getTaskID());
								return;
							}
						}
						
						// A reminder already notified today is not delivered a second time.
						if (ClientUtils.isToday(event.getAlarm().getLastNotified())) {
							if (event.getReminder()!=null && 
									ClientUtils.isToday(event.getReminder().getLastNotified())) {
								//We already notified on this reminder today, 
								//don't notify again
								return;
							}
						}
						
						//Cancel the current modal and initiate the response
						getClientContext().getClientGUI().cancelCurrentModal();
						// initResponse opens the first form itself. The alarm is marked notified
						// only after that succeeds, so a failed open does not consume the
						// notification.
						initResponse(task, event.getAlarm(), event.getReminder());
						
						if (!midlet.isPaused()) {
							getClientContext().getClientDevice().playAlarmSound();
						}
						
						//Set the alarm notify time
						getClientContext().getAlarmManager().alarmNotified(event.getAlarm(), 
								event.getReminder());
					}
				} catch (Exception ioe) {
					SODALogger.logError("Failed to process alarm reminder event", ioe);
				}
			} else {
				//Response is open
				if(m_response.getAlarmName().equals(event.getAlarm().getName())) {
					//Receive the alarm since it they go together
					try {
						//Only open if the reminder is not null 
						//(meaning the parent alarm)
						if (!ClientUtils.isToday(event.getReminder().getLastNotified())) {
							if (reminderName!=null) {
								getClientContext().getClientGUI().cancelCurrentModal();
								// The reminder name is saved before the current form is reloaded,
								// so the form opens with direction 7 for that reminder.
								m_response.setAlarmReminder(reminderName);
								getClientContext().getClientDevice().saveResponse(m_response);
								
								visit(new GotoFormEvent(m_form.getFormDef(), new GotoFormEvent.GotoFormEventListener() {
									public int getNavigationDirection() {
										return 7;
									}

									public void onFinish() {
										//Do nothing
									}
								}));
								if (!midlet.isPaused()) {
									getClientContext().getClientDevice().playAlarmSound();
								}
								
								//Set the alarm notify time
								getClientContext().getAlarmManager().
									alarmNotified(event.getAlarm(), event.getReminder());
							}
						}
					} catch (Exception e) {
						SODALogger.logError("Failed to deliver alarm reminder", e);
					}
				}
			}
		}
	}
	
	/**
	 * Runs a login test in the background and blocks until it finishes. getException rethrows the
	 * stored failure into the typed catches below.
	 */
	public void visit(LoginTestEvent event) {
		try {
			final SharedSemaphore sem = new SharedSemaphore();
			getClientContext().getBackgroundSyncManager().queueAction(
					new BackgroundLoginTestAction(getClientContext(), sem), false);
			sem.lock();
			sem.getException();
			event.getListener().onFinish();
		} catch (IOException ex) {
			getClientContext().getClientDevice().addSyncLogItem("Failed to login", ex);
			event.getListener().onConnectionError(ex);
		} catch (AuthenticationException ex) {
			getClientContext().getClientDevice().addSyncLogItem("Failed to login", ex);
			event.getListener().onLoginError();
		} catch (Exception ex) {
			getClientContext().getClientDevice().addSyncLogItem("Failed to login", ex);
			event.getListener().onSyncError(ex);
		}
	}
	
	/**
	 * The engine lock is held for the whole sync, so the timeout thread and other synchronized
	 * getters wait until it finishes.
	 */
	public synchronized void visit(SyncEvent event) {
		try {
			//Display sync busy
			getClientContext().getClientGUI().displaySyncStart(); 
			
			//Log the full data storage
			getClientContext().getClientDevice().addSyncLogFullDataStorage();
			
			//Initiate a semaphore
			final SharedSemaphore sem = new SharedSemaphore();
			
			//Start the full sync
			getClientContext().getSyncManager().resetSyncConfirmation();
			getClientContext().getBackgroundSyncManager().queueAction(
					new BackgroundFullSyncAction(getClientContext(), 
							sem, event.isClearMessages()), false);
			
			//Block until complete
			sem.lock();
			
			//Confirm Sync Results
			sem.getException();
			getClientContext().getSyncManager().displaySyncConfirmation();
			event.getListener().onFinish();
		} catch (IOException ie) {
			getClientContext().getClientDevice().addSyncLogItem("Failed to sync", ie);
			event.getListener().onConnectionError(ie);
		} catch (Exception ex) {
			getClientContext().getClientDevice().addSyncLogItem("Failed to sync", ex);
			event.getListener().onSyncError(ex);
		}
	}
	
	/**
	 * Builds a new response for the task. The order matters: the metadata sets m_task, which the
	 * IDs below depend on; the response gets its client ID before the variables and form stack are
	 * derived from it; and it is saved and recorded as last opened before the first form is shown.
	 */
	private void initResponse(Task task, 
			Alarm alarm, AlarmReminder reminder) throws IOException {
		//Open the project metadata
		openProjectMetadata(task);
		
		//Create the response object
		m_response = new Response();
		m_response.setClientID(getClientContext().getClientDevice().
				getNextProjectResponseNum(m_task.getProject().getProjectID()));
		m_response.setResponseID(0);
		m_response.setProjectID(m_task.getProject().getProjectID());
		m_response.setProjectRevision(m_task.getProjectRevision().getRevision());
		m_response.setCreated(new Date());
		m_response.setModified(m_response.getCreated());
		m_response.setElapsed(0);
		m_response.setTaskID(m_task.getTaskID());
		m_response.setState(Response.OPEN);
		m_response.setClientSyncAction(Response.SYNC_ACTION_UPLOAD_AND_REMOVE);
		
		m_response.setClientBuild(getClientContext().getClientDevice().
			getApplicationVersion());
		m_response.setDevicePlatform(getClientContext().getClientDevice().
			getPlatformName());
		m_response.setDeviceModel(getClientContext().getClientDevice().
			getPlatformModel());
		m_response.setDeviceVersion(getClientContext().getClientDevice().
			getPlatformVersion());

		// A predefined external ID from a remote launch is applied only when it is not empty.
		if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
			if (AndroidRemoteLaunchManager.getPredefinedExternalID() != null &&
					AndroidRemoteLaunchManager.getPredefinedExternalID().length() > 0) {
				m_response.setExternalID(AndroidRemoteLaunchManager.getPredefinedExternalID());
			}
		}

		//Generate the variables object
		m_variables = getClientContext().getClientDevice().getVariables(m_response);
		getClientContext().getClientDevice().openVariables(m_variables, true);
		
		//Generate theFormStack object
		m_formStack = getClientContext().getClientDevice().getFormStack(m_response);
		getClientContext().getClientDevice().openFormStack(m_formStack, true);
		
		if (alarm!=null) {
			m_response.setAlarm(alarm.getName());
		}
		if (reminder!=null) {
			m_response.setAlarmReminder(reminder.getName());
		}
		
		//Calculate metadata defaults
		m_opened = System.currentTimeMillis();

		//Get the default project language
		String defaultLang = m_ui.getDefaultLanguage().getLang();
		
		//Check for a host language match with the project lang
		String lang = getClientContext().getClientDevice().getApplicationLang();
		if (!lang.equalsIgnoreCase(defaultLang)) {
			Enumeration langs = m_ui.getLanguages();
			while(langs.hasMoreElements()) {
				Language con = (Language) langs.nextElement();
				if (con.getLang().equalsIgnoreCase(lang)) {
					defaultLang = con.getLang();
					break;
				}
			}
		}
		m_response.setLang(defaultLang);
		
		m_lastEdited = System.currentTimeMillis();
		
		getClientContext().getClientDevice().addSyncLogItem("Create Response", 
				MicroUtils.getDetailInfo(m_response), null);
		
		//Save the response
		getClientContext().getClientDevice().saveResponse(m_response);
		getClientContext().getClientDevice().setLastOpenedResponse(m_response)	;
			
		//Send chained event to open the project ui to the first form
		resumeResponse(5);
		
	}
	
	/**
	 * Does nothing when a response is already open, so repeated create events do not replace it.
	 * On failure, whatever was opened is released before the error is shown.
	 */
	public synchronized void visit(CreateResponseEvent event) {
		if(!isResponseOpen()) {
			try {
				if (event instanceof CreateAlarmResponseEvent) {
					initResponse(event.getTask(), ((CreateAlarmResponseEvent) event).getM_alarm(),
							((CreateAlarmResponseEvent) event).getM_reminder());
				} else {
					initResponse(event.getTask(), null, null);
				}
			} catch (Exception ex) {
				//If execution makes it here, then we have tried to open a response
				//but failed before it was opened.  Try to close whatever we can
				closeResponse();
				closeProject();
				//Display the error message
				getClientContext().getClientGUI().displayErrorMessageModally(
					"Failed to create response", ex);
			}
			
			if(event.getEventListener()!=null) {
				event.getEventListener().onFinish();
			}
		}
	}
	
	/**
	 * Releases the open response. Build and device details are written first and m_response is
	 * cleared next, so isResponseOpen turns false before the variables and form stack are closed.
	 * Close errors are ignored, and the fields are always nulled in finally. The response is not
	 * saved here; callers save it beforehand.
	 */
	private void closeResponse() {	
		//Save the build information
		if (m_response != null) {
			m_response.setClientBuild(getClientContext().getClientDevice().
				getApplicationVersion());
			m_response.setDevicePlatform(getClientContext().getClientDevice().
				getPlatformName());
			m_response.setDeviceModel(getClientContext().getClientDevice().
				getPlatformModel());
			m_response.setDeviceVersion(getClientContext().getClientDevice().
				getPlatformVersion());
		}
		
		//Close the response
		m_response = null;
		BackgroundUploadResponseAction.resetCapturingResponse();
		
		//Close the UI References
		m_formGroup = null;
		m_form = null;
		
		//Close the variables reference
		if (m_variables!=null) {
			try {
				getClientContext().getClientDevice().closeVariables(m_variables);
			} catch (Exception ex) {
			} finally {
				m_variables = null;
			}
		}
		
		//Close the form stack reference
		if (m_formStack!=null) {
			try {
				getClientContext().getClientDevice().closeFormStack(m_formStack);
			} catch (Exception ex) {
			} finally {
				m_formStack = null;
			}
		}
	}
	
	/**
	 * Closes the project components, ignoring errors and always nulling the fields. The next
	 * openProjectMetadata then reloads all of them.
	 */
	private void closeProject() {
		//Close the ui component
		if (m_ui!=null) {
			try {
				getClientContext().getClientDevice().closeUserInterface(m_ui);
			} catch (Exception ex) {
			} finally {
				m_ui = null;
			}
		}
		
		//Close the categories
		if (m_categories!=null) {
			try {
				getClientContext().getClientDevice().closeCategories(m_categories);
			} catch (Exception ex) {
			} finally {
				m_categories = null;
			}
		}
		
		//Close the variable definitions
		if (m_variableDefinitions!=null) {
			try {
				getClientContext().getClientDevice().closeVariableDefinitions(
					m_variableDefinitions);
			} catch (Exception ex) {
			} finally {
				m_variableDefinitions = null;
			}
		}
	}
	
	/**
	 * Opening while another response is open is rejected with an exception that reaches the run
	 * loop's handler. A response that is currently being uploaded is refused with the localized
	 * message. On any failure the partly opened state is closed and the home view is shown.
	 */
	public void visit(OpenResponseEvent event) {
		if(isResponseOpen()) {
			throw new IllegalStateException("Response already open");
		}
		
		String failedMessage = "Failed to resume response";
		try {
			//Open the project metadata
			openProjectMetadata(event.getTask());
			
			//Open the response
			m_response = event.getResponse();
			if (BackgroundUploadResponseAction.isUploadingResponse(m_response)) {
				failedMessage = Locale.get(281)+"...";
				throw new IllegalStateException(
					"Response is currently uploading. Please try it later.");
			}
			//If open, immediately check for sync
			m_response.setClientSyncAction(Response.SYNC_ACTION_UPLOAD_AND_REMOVE);
			//Open the variables for reference
			m_variables = getClientContext().getClientDevice().getVariables(m_response);
			// Variables open with false here, unlike true in initResponse.
			getClientContext().getClientDevice().openVariables(m_variables, false);
			
			//Generate the FormStack object
			m_formStack = getClientContext().getClientDevice().getFormStack(m_response);
			
			getClientContext().getClientDevice().openFormStack(m_formStack, true);
			
			//Calculate metadata defaults
			m_opened = System.currentTimeMillis();
			
			//Send chained event to open the project ui to the first form
			resumeResponse(6);
		} catch (Exception ex) {
			//If execution makes it here, then we have tried to open a response
			//but failed before it was opened.  Try to close whatever we can
			closeResponse();
			closeProject();
			//Display the error message
			getClientContext().getClientGUI().displayErrorMessageModally(
				failedMessage, ex);
			getClientContext().getClientGUI().displayHome();
		}
	}
	
	/**
	 * Shows the response in the task's current project. A response from another revision first has
	 * form stack records for forms that no longer exist removed, then it is stamped with the
	 * current project ID and revision.
	 */
	private void resumeResponse(int action) throws IOException {
		if (m_response.getProjectRevision()!=m_task.getProjectRevision().getRevision()) {
			migrateResponse();
			m_response.setProjectID(m_task.getProject().getProjectID());
			m_response.setProjectRevision(m_task.getProjectRevision().getRevision());
		}
		
		//Save the build information
		m_response.setClientBuild(getClientContext().getClientDevice().
			getApplicationVersion());
		m_response.setDevicePlatform(getClientContext().getClientDevice().
			getPlatformName());
		m_response.setDeviceModel(getClientContext().getClientDevice().
			getPlatformModel());
		m_response.setDeviceVersion(getClientContext().getClientDevice().
			getPlatformVersion());
		
		m_lastEdited = System.currentTimeMillis();
		
		//Save this response as the last opened
		getClientContext().getClientDevice().setLastOpenedResponse(m_response);
		
		//Preload remotely supplied variables and response properties
		if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
			if (AndroidRemoteProperties.getInstance().IsPreloadReady) {
				AndroidRemoteLaunchManager.PreloadVariables(m_variableDefinitions, m_variables);
				AndroidRemoteLaunchManager.PreloadResponseProps(m_response);
				AndroidRemoteProperties.getInstance().IsPreloadReady = false;
			}
		}
		
		//Move to the appropriate view
		if (m_formStack.getFormStackCount() <= 0){
			setVarIndex(1);
			//There are no forms on the form stack, so find the first group with 
			//at least one form assigned
			for (int i=1; i<=m_ui.getFormGroupCount(); i++) {
				FormGroup group = m_ui.getFormGroupByOrder(i);
				if (group.getFormDefCount()>0) {
					m_formGroup = new SODAFormGroup(getClientContext(), group);
					visit(new GotoFormEvent(m_formGroup.getFirstForm(), 
							new GotoFormEvent.GotoFormEventListener() {
						public int getNavigationDirection() {
							// action is read from inside the anonymous class and is never
							// reassigned.
							return action;
						}
	
						public void onFinish() {
							//Do nothing
						}
					}));
					
					return;
				}
			}
			
			//There were no forms in this task, so discard
			getClientContext().getClientGUI().displayInfoMessageModally(
					"Project contains no forms");
			visit(new DiscardResponseEvent(1));
		} else {
			//Goto last form on the FormStack
			FormStackRec current = m_formStack.peekFormStackRec();
			m_varIndex = current.getIndex();
			FormDef def = m_ui.findForm(current.getFormID());
			FormGroup group = m_ui.getFormGroup(def.getFormGroupID());
			m_formGroup = new SODAFormGroup(getClientContext(), group);
			m_form = new SODAForm(getClientContext(), def);
			m_form.setCurrentNavigationDirection(action);
			m_form.setDisplayed();
			
			//Generate the form and display
			getClientContext().getClientGUI().displayForm(m_form);
		}
	}
	
	/**
	 * Removing a record invalidates the enumeration, so the scan restarts from the beginning after
	 * each removal. The stack is flushed once at the end.
	 */
	private void migrateResponse() throws IOException {
		//Remove invalid records from the FormStack
		Enumeration responseIter = m_formStack.getFormStackRecs();
		while(responseIter.hasMoreElements()) {
			FormStackRec fsr = (FormStackRec) responseIter.nextElement();
			FormDef def = m_ui.findForm(fsr.getFormID());
			if (def==null) {
				m_formStack.removeFormStackRec(fsr);
				responseIter = m_formStack.getFormStackRecs();
			}
		}
		getClientContext().getClientDevice().flushFormStack(m_formStack);
	}
	
	/**
	 * Ends the response flow according to the action code. The last opened response is cleared
	 * first so that it is not auto-resumed. RESTART and SURVEY return early and keep the task;
	 * QUIT on a remote launch returns after its remote-quit check, otherwise it runs the common tail below.
	 */
	private void quitAction(int action) {
		try {
			getClientContext().getClientDevice().clearLastOpenedResponse();
		} catch (IOException ex) {
		}
		
		if (action == RESTART) {
			queueEvent(new CreateResponseEvent(m_task));
			return;
		} else if (action == QUIT) {
			m_task = null;
			closeProject();
			// On a remote launch the first quit request only arms IsQuitAvailable, and the app is
			// quit on a later one. The same flag is set during startup.
			if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely){
				if(AndroidRemoteProperties.getInstance().IsQuitAvailable){
					AndroidRemoteLaunchManager.quitRemoteApp((AndroidMidlet) getClientContext());
				}else{
					AndroidRemoteProperties.getInstance().IsQuitAvailable = true;
				}
				return;
			}
		} else if (action == SURVEY) {
			Task task = m_task;
			m_task = null;
			closeProject();
			getClientContext().getClientGUI().displaySurveyHome(task);
			return;
		} else if (action == REMOVE) {
			removeTask(m_task);
		}		
		m_task = null;
		closeProject();
		if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely){
			if(AndroidRemoteProperties.getInstance().IsQuitAvailable){
				AndroidRemoteLaunchManager.quitRemoteApp((AndroidMidlet) getClientContext());
			}else{
				AndroidRemoteProperties.getInstance().IsQuitAvailable = true;
			}
		}else {
			getClientContext().getClientGUI().displayHome();
		}
	}

	public void packRemoteLaunchResponseData() {
		if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely){
			if(m_response != null){
				AndroidRemoteLaunchManager.packResponseVariables(m_response);
			}
			if(m_variableDefinitions != null && m_variables != null){
				AndroidRemoteLaunchManager.packVariables(m_variableDefinitions, m_variables);
			}
		}
	}
	
	/**
	 * Saves the open response with the event's state and then closes it. The form commit and the
	 * elapsed-time update must come before closeResponse, because getElapsed needs an open
	 * response. The client and response IDs are read first for the upload actions that follow.
	 */
	public void visit(SaveResponseEvent event) {
		if (isResponseOpen()) {
			//Stop capturing audio
			((AndroidMidlet) getClientContext()).getBackgroundAudioRecorder().stopCapture(true);
			
			//Commit the current form
			try {
				m_form.commit();
			} catch (Exception ex) {
				getClientContext().getClientGUI().displayErrorMessageModally(
					"Failed to save form", ex);
			}
			
			//Check for sync
			if(event.getState()==1) {
				if (AndroidRemoteLaunchManager.isUploadOnPause())
					m_response.setClientSyncAction(Response.SYNC_ACTION_UPLOAD_AND_KEEP);
				else
					m_response.setClientSyncAction(Response.SYNC_ACTION_NONE);
			}
			
			//Check for re-opening a response for edit
			boolean reopenedForEdit = false;
			// A response that was not in state 1 and is saved back to state 1 is treated as
			// reopened for edit, so its history entry is removed instead of added.
			if(m_response.getState() != Response.OPEN 
					&& event.getState()==1) {
				reopenedForEdit = true;
			}
			
			//Calculate the new elapsed
			m_response.setElapsed(m_response.getElapsed() + getElapsed());
			m_response.setModified(new Date(System.currentTimeMillis()));
			m_response.setState(event.getState());
			try {
				getClientContext().getClientDevice().saveResponse(m_response);
				
				//If launched remotely, pack response variable key/value pair into background local thread
				if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
					AndroidRemoteLaunchManager.packResponseVariables(m_response);
					AndroidRemoteLaunchManager.packVariables(m_variableDefinitions, m_variables);
				}
			} catch (Exception ex) {
				getClientContext().getClientGUI().displayErrorMessageModally(
						"Failed to save response", ex);
			}
			
			//Update the response count
			if(reopenedForEdit) {
				try {
					getClientContext().getClientDevice().
						removeModifiedResponseHistory(m_response);
				} catch (IOException ioe) {
					getClientContext().getClientDevice().
						addSyncLogItem("Failed to update response history count", ioe);
				}
			} else if(m_response.getState()==Response.COMPLETED || 
					m_response.getState()==Response.TERMINATED ||
					m_response.getState()==Response.DISQUALIFIED) {
				try {
					getClientContext().getClientDevice().
						addResponseHistory(m_response);
				} catch (IOException ioe) {
					getClientContext().getClientDevice().
						addSyncLogItem("Failed to save response history count", ioe);
				}
			}
			
			//Get the response ID
			int clientID = m_response.getClientID();
			int responseID = m_response.getResponseID();
			
			//Get the upload option
			int upload = getClientContext().getClientDevice().getAutoSync();
			
			getClientContext().getClientDevice().addSyncLogItem("Save Response", 
					MicroUtils.getDetailInfo(m_response, upload), null);
			
			//Close the project and response
			closeResponse();
			
			//Test queue and execute upload 
			if ((upload==0) && (!isDemoTask()) 
					&&(!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)) {
				final BackgroundUploadResponseAction action =
					new BackgroundUploadResponseAction(getClientContext(), responseID, clientID);
				getClientContext().getBackgroundSyncManager().addAction(action);
			}

			//Test post to server and execute sync
			if (upload==1) {
				if (event.getState()!=1 
						|| AndroidRemoteLaunchManager.isUploadOnPause()) {
					//Need to sync, so initate a busy
					
					//Remove task if testing task and complete
					if (event.getAction()==REMOVE || 
							(m_task!=null && m_task.getCompleted()==8)) {
						removeTask(m_task);
					}
					try {
						if (!isDemoTask()){
							if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
								try {
									getClientContext().getClientGUI().displaySyncStart();
									final SharedSemaphore lock = new SharedSemaphore();
									getClientContext().getSyncManager().resetSyncConfirmation();
									BackgroundUploadResponseAction bura = 
										new BackgroundUploadResponseAction(
											getClientContext(), 
											responseID, 
											clientID, 
											lock);
										
									bura.setStatus(1);
									getClientContext().getBackgroundSyncManager().queueAction(bura, false);
									lock.lock();
										
									lock.getException();
									
									getClientContext().getClientGUI().displayInfoMessageModally(Locale.get(219));
								} catch (Exception ex) {
									getClientContext().getClientDevice().
										addSyncLogItem("Failed to sync", ex);
									getClientContext().getClientGUI().displayErrorMessageModally(
										Locale.get(29), ex);
								}
							} else {
								BackgroundUploadResponseAction bura = 
									new BackgroundUploadResponseAction(
										getClientContext(), 
										responseID, 
										clientID);
								
								bura.setStatus(1);
								getClientContext().getBackgroundSyncManager().queueAction(
									bura, false);
								
								getClientContext().getBackgroundSyncManager().addAction(
									bura);
							}
						}
						
						//Refresh the task from the TaskList since it might have been
						//deleted during the synchronization
						m_task = getClientContext().getClientDevice().
							getTasks().getTask(m_task.getTaskID());
						//If the reference is null, the task has been deleted pending
						//the synchronization
						if(m_task==null) {
							//If the task was marked for removal, then don't show
							//the task removed message
							if(event.getAction()!=REMOVE) {
								//Otherwise, show the task was removed
								getClientContext().getClientGUI().displayTaskRemoved();
							}
							quitAction(MENU);
							return;
						}
					} catch (Exception ex) {
						SODALogger.logError("Failed to queue resposne upload sync", ex);
					}
				} 
			}
			
			//Check for an over quota test case
			//This check needs to happen here since responses may have been
			//deleted on sync, so if we sync straight to the server, 
			//the quota may shift where it is now in the red
			if(m_task!=null) {
				if (m_task.getResponseQuota()>0) {
					try {
						ResponseQuery query = new ResponseQuery();
						query.setComplete(true);
						int count = getClientContext().getClientDevice().
								getTaskResponseHistory(m_task).getResponseCount(2);
						//Check to see if we are over quota - ignore test tasks
						if(m_task.getType()!=Task.TYPE_BACKCHECK) {
							if (count >= m_task.getResponseQuota()) {
								//The task is over quota, so remove it
								getClientContext().getClientDevice().deleteTask(m_task);
								//Display a modal message
								getClientContext().getClientGUI().displayTaskOverQuota();
								//Remove all alarm
								getClientContext().getAlarmManager().
									removeTaskAlarms(m_task.getTaskID());
								//Quit the action, but do not restart since the task no longer exist
								quitAction(MENU);
								return;
							}
						}
					} catch (Exception ex) {
						//If the count fails, simply do nothing
						//This might happen if the task was just removed
					}
				}
			}
			//ResponseCount Quota Test End
			quitAction(event.getAction());
		}
	}
	
	/**
	 * The references are held before closeResponse nulls the fields, so the response, its
	 * variables and its form stack can still be deleted afterwards. Errors deleting response files
	 * are ignored, so they do not stop the rest of the cleanup. quitAction runs even when deletion
	 * fails.
	 */
	public void visit(DiscardResponseEvent event) {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		
		((AndroidMidlet) getClientContext()).getBackgroundAudioRecorder().stopCapture(true);
		
		ClientDataSource dataSource = getClientContext().getClientDataSource();
		
		//Hold references to the response chain
		Response response = m_response;
		Variables vars = m_variables;
		FormStack stack = m_formStack;
		
		try {
			//Close project before removing from persistence store
			closeResponse();
			
			//Remove the response from persistence
			getClientContext().getClientDevice().deleteResponse(response);
			
			//Remove orphaned audio or capture files
			try {
				dataSource.deleteResponseFiles(response);
			} catch (Exception ex) {
				//Do nothing
			}
			
			getClientContext().getClientDevice().deleteVariables(vars);
			getClientContext().getClientDevice().deleteFormStack(stack);
		} catch (Exception ex) {
			getClientContext().getClientGUI().displayErrorMessageModally(
					"Errors deleting response " + ex.getMessage(), ex);
		}
		
		quitAction(event.getAction());
	}
	
	/**
	 * The task is removed and added again so that the stored list holds the updated object with
	 * completed set to 5. The task's alarms are removed after the list is saved.
	 */
	private void removeTask(Task task) {
		try {
			task.setCompleted(5);
			TaskList tasks = getClientContext().getClientDevice().getTasks();
			tasks.removeTask(task);
			tasks.addTask(task);
			getClientContext().getClientDevice().saveTasks(tasks); 
			getClientContext().getAlarmManager().
				removeTaskAlarms(task.getTaskID());
		} catch (IOException ex) {
			getClientContext().getClientGUI().displayErrorMessageModally(
					"Failed to remove task", ex);
		}
	}
	
	public boolean validateForm() throws IOException {
		return m_form.validate();
	}
	
	/**
	 * Runs the current form's OnExit script and acts on the code it returns. A script error counts
	 * as 0, which moves to the next form. The listener is notified on every path, either by an
	 * early return or by the call at the end.
	 */
	public void visit(NextEvent event) {
		int action;
		
		if (!isResponseOpen()) {
			event.getEventListener().onFinish();
			return;
		}
		
		//Save the last time the form was edited for timeout check
		m_lastEdited = System.currentTimeMillis();
		
		//Commit the current form
		if(m_form.isDisplayed()) {
			try {
				m_form.commit();
			} catch (Exception ex) {
				//Ignore
			}
		}
		
		//Call the On Exit script to process
		try {
			getClientContext().getClientGUI().displayDelayedProcessing(
					200);
			action = m_scriptEngine.runEventScript(m_form.getFormDef().getOnExit());
			getClientContext().getClientGUI().skipDelayedProcessing();
		} catch (Exception ex) {
			getClientContext().getClientGUI().skipDelayedProcessing();
			getClientContext().getClientGUI().displayErrorMessageModally(
					"Error processing  " + m_formGroup.getFormGroup().getAlias() + "." + 
					m_form.getFormDef().getAlias() + " OnExit script.\nReason:\n" + 
					ex.getMessage(), ex);
			action = 0;
		}
		
		if(action==6) {
			//Complete the response and restart the task
			visit(new SaveResponseEvent(2, 
				m_scriptEngine.getCloseAction(),
				m_scriptEngine.getSyncConfirmation()));
		} else if(action==7) {
			//DISQUALIFY the response and restart the task
			visit(new DiscardResponseEvent(
					m_scriptEngine.getCloseAction()));
		} else if(action==9) {
			//TERMINATE the response and restart the task
			visit(new SaveResponseEvent(3, 
				m_scriptEngine.getCloseAction(),
				m_scriptEngine.getSyncConfirmation()));
		} else  if(action==10) {
			//SAVE the response as incomplete
			visit(new SaveResponseEvent(4, 
				m_scriptEngine.getCloseAction(),
				m_scriptEngine.getSyncConfirmation()));
		} else if(action==8) {
			//SAVE the response as complete but leave open
			visit(new SaveResponseEvent(1, 
				m_scriptEngine.getCloseAction(),
				m_scriptEngine.getSyncConfirmation()));
		} else if (action==4) {
			//GOTO ANOTHER form and skip logic
			try {
				FormDef def = findFormDefForAlias(m_scriptEngine.getAlias());
				if(def==null) {
					getClientContext().getClientGUI().displayErrorMessageModally(
						"Failed to find "+m_scriptEngine.getAlias());
					event.getEventListener().onFinish();
					return;
				}
				visit(new GotoFormEvent(def, new GotoFormEvent.GotoFormEventListener() {
					public int getNavigationDirection() {
						return 2;
					}

					public void onFinish() {
						//Do nothing
					}
				}));
			} catch (Exception ex) {
				//Do not continue - wait for a user event
			}
		} else if(action==5) {
			//Simple open a new SODAForm object and the event will open it next
			queueEvent(new GotoFormEvent(m_form.getFormDef(), 
					new GotoFormEvent.GotoFormEventListener() {
				public int getNavigationDirection() {
					return 4;
				}

				public void onFinish() {
					//Do nothing
				}
			}));
			m_form = new SODAForm(getClientContext(), m_form.getFormDef());
		} else if(action==2) {
			//Skip to the next group
			try {
				FormGroup group = findNextFormGroup(m_formGroup.getFormGroup().
						getOrder());
				if(group==null) {
					//If the is no group, complete the response
					visit(new SaveResponseEvent(2, 
							1, true));
					event.getEventListener().onFinish();
					return;
				}
				
				//Load the next formgroup
				SODAFormGroup sgroup = new SODAFormGroup(getClientContext(), group);
				m_formGroup = sgroup;
				FormDef def = sgroup.getFirstForm();
				if(def==null) {
					//If the is no form, complete the response
					visit(new SaveResponseEvent(2, 
							1, true));
					event.getEventListener().onFinish();
					return;
				}
				m_form = new SODAForm(getClientContext(), def);
				
				//Event the form change
				queueEvent(new GotoFormEvent(def, 
						new GotoFormEvent.GotoFormEventListener() {
					public int getNavigationDirection() {
						return 0;
					}

					public void onFinish() {
						//Do nothing
					}
				}));
			} catch (Exception ex) {
				//Do not continue - wait for a user event
			}
		} else if(action==3) {
			//Go to the previous form
			FormDef def;
			try {
				def = findPreviousForm();
				if(def==null) {
					//The response has no history, so do nothing
					//The can't go back event, means nothing is happening
					event.getEventListener().onFinish();
					return;
				}
				
				queueEvent(new GotoFormEvent(def, 
						new GotoFormEvent.GotoFormEventListener() {
					public int getNavigationDirection() {
						return 1;
					}

					public void onFinish() {
						//Do nothing
					}
				}));
			} catch (Exception ex) {
				getClientContext().getClientGUI().displayErrorMessageModally(
						"Failed to find previous form", ex);
			}
		} else {
			FormDef def;
			try {
				def = findNextFormDef(m_formGroup, m_form);
				if(def==null) {
					visit(new SaveResponseEvent(2, 
							1, true));
				} else {
					visit(new GotoFormEvent(def, 
							new GotoFormEvent.GotoFormEventListener() {
						public int getNavigationDirection() {
							return 0;
						}

						public void onFinish() {
							//Do nothing
						}
					}));
				}
			} catch (Exception ex) {
				//Do nothing
			}
		}
		event.getEventListener().onFinish();
	}
	
	/**
	 * Marks the current form off path and commits it, then shows the previous form. When there is
	 * no history, the same form is displayed again.
	 */
	public void visit(BackEvent event) {
		if (!isResponseOpen()) {
			event.getEventListener().onFinish();
			return;
		}
		
		//Save the last time the form was edited for timeout check
		m_lastEdited = System.currentTimeMillis();
		
		//Set form off path abd commit the current
		try {
			m_form.setOffpath();
			m_form.commit();
		} catch (Exception ex) {
			//Ignore
		}
		
		//Goto previous form
		try {
			FormDef def = findPreviousForm();
			if(def==null) {
				//The response has no history, so do nothing
				//The can't goback event, means nothing is happening
				m_form.setDisplayed();
				getClientContext().getClientGUI().displayForm(m_form);
			} else {
				visit(new GotoFormEvent(def, 
						new GotoFormEvent.GotoFormEventListener() {
					public int getNavigationDirection() {
						return 1;
					}

					public void onFinish() {
						//Do nothing
					}
				}));
			}
		} catch (Exception ex) {
			//Ignore
		}
		event.getEventListener().onFinish();
	}
	
	/**
	 * The top record is the form on screen and the one below it is the form to return to. Both are
	 * popped because GotoFormEvent pushes the target again. With one record or fewer there is
	 * nothing to go back to and null is returned. For example, stack [A, B, C] becomes [A]; the
	 * method returns C's form, and it is pushed again on display.
	 */
	private FormDef findPreviousForm() throws IllegalStateException, IOException {
		//Get the previous form
		FormStackRec rec;
		FormStackRec next;
		FormDef def;
		if(m_formStack.getFormStackCount()>1) {
			rec = m_formStack.popFormStackRec();
			next = m_formStack.popFormStackRec();
			
			getClientContext().getClientDevice().flushFormStack(m_formStack);
			
			m_varIndex = next.getIndex();
			def = m_ui.findForm(next.getFormID());
		} else {
			def = null;
		}
		
		return def;
	}
	
	/**
	 * Group orders run from 1 to getFormGroupCount. Starting after order 2 out of 4, groups 3 and
	 * 4 are checked. The result is null if none of them has forms.
	 */
	private FormGroup findNextFormGroup(int order) throws IOException {
		//Find the next group that contains at least one form
		for(int i=order; i<m_ui.getFormGroupCount(); i++) {
			FormGroup group = m_ui.getFormGroupByOrder(i+1);
			if(group.getFormDefCount()>0) {
				return group;
			}
		}
		
		return null;
	}
	
	/**
	 * Moves to the next form in the group, or to the first form of the next group that has forms.
	 * m_formGroup is replaced while scanning, even when null is returned at the end.
	 */
	private FormDef findNextFormDef(SODAFormGroup group, SODAForm current) throws IOException{
		//Goto the next form
		FormDef def = group.getNextForm(current.getFormDef());
		if(def==null) {
			//The form is on the end of the current group, so go to the next group
			FormGroup cgroup = group.getFormGroup();
			while(true) {
				if(m_ui.getFormGroupCount()<=cgroup.getOrder()) {
					return null;
				}
				
				cgroup = m_ui.getFormGroupByOrder(cgroup.
						getOrder()+1);
				m_formGroup = new SODAFormGroup(getClientContext(), cgroup);
				if(cgroup.getFormDefCount()>0) {
					break;
				}
			}
			def = m_formGroup.getFirstForm();
		}
		
		return def;
	}
	
	/**
	 * The alias is matched as a form first and then as a group. For a group with no forms, the
	 * search moves through the following groups. m_formGroup ends on the group that was last
	 * checked.
	 */
	private FormDef findFormDefForAlias(String alias) throws IOException {
		//First try to resolve the alias and a form
		FormDef def = m_ui.findForm(alias);
		if(def==null) {
			//Did not find the form, so look for the alias as a group
			FormGroup group = m_ui.findFormGroup(alias);
			//Move to the first form in the group
			while(true) {
				m_formGroup = new SODAFormGroup(getClientContext(), group);
				if(group.getFormDefCount()>0) {
					break;
				}
				if(group.getOrder()>=m_ui.getFormGroupCount()) {
					return null;
				}
				group = m_ui.getFormGroupByOrder(group.
						getOrder()+1);
			}
			def = m_formGroup.getFirstForm();
		}
		
		return def;
	}
	
	public void processOnShowScript() {
		try {
			getClientContext().getClientGUI().displayDelayedProcessing(200);
			m_scriptEngine.runEventScript(m_form.getFormDef().getOnShow(), 1);
			getClientContext().getClientGUI().skipDelayedProcessing();
		} catch (Exception e) {
			getClientContext().getClientGUI().skipDelayedProcessing();
			getClientContext().getClientGUI().displayErrorMessageModally(
					"Error processing  " + m_formGroup.getFormGroup().getAlias() + "." + 
					m_form.getFormDef().getAlias() + " OnShow script.\nReason:\n" + 
					e.getMessage(), e);
		}
	}
	
	/**
	 * Commits the displayed form, then runs OnEnter scripts in a loop. Each script may redirect to
	 * another form, which then has its own OnEnter run, until a script returns a code that shows
	 * the current form. Codes that save or discard end the response and return without displaying
	 * anything.
	 */
	public void visit(GotoFormEvent event) {
		int action;
		
		if (!isResponseOpen()) {
			event.getEventListener().onFinish();
			throw new IllegalStateException("No response open");
		}
		
		//Before switching forms, make sure to save the current form
		if (m_form!=null && m_form.isDisplayed()) {
			try {
				m_form.commit();
			} catch (Exception ex) {
				getClientContext().getClientGUI().displayErrorMessageModally(
					"Failed to save form", ex);
			}
		}
		m_form = new SODAForm(getClientContext(), event.getFormDef());
		m_form.setCurrentNavigationDirection(
			event.getGotoFormEventListener().getNavigationDirection());
		
		//Loop through linear on enter scripts
		while (true) {
			try {
				//Make sure the form group is current
				if(m_formGroup==null || 
						(m_formGroup.getFormGroup().getFormGroupID() != 
							m_form.getFormDef().getFormGroupID())) {
					FormGroup formGroup = m_ui.getFormGroup(
							m_form.getFormDef().getFormGroupID());
					m_formGroup = new SODAFormGroup(getClientContext(), formGroup);
				}
			} catch (Exception ex) {
				getClientContext().getClientGUI().displayErrorMessageModally(
					"Failed to find form group " + m_form.getFormDef().getFormGroupID(), ex);
				event.getEventListener().onFinish();
				return;
			}
			
			//Run the on enter script for the current form
			action = 0;
			try {
				getClientContext().getClientGUI().displayDelayedProcessing(200);
				action = m_scriptEngine.runEventScript(m_form.getFormDef().getOnEnter());
				getClientContext().getClientGUI().skipDelayedProcessing();
			} catch (Exception ex) {
				getClientContext().getClientGUI().skipDelayedProcessing();
				getClientContext().getClientGUI().displayErrorMessageModally(
						"Error processing  " + m_formGroup.getFormGroup().getAlias() + "." + 
						m_form.getFormDef().getAlias() + " OnEnter script.\nReason:\n" + 
						ex.getMessage(), ex);
			}
			
			if(action==6) {
				//Complete the response and restart the task
				visit(new SaveResponseEvent(2, 
					m_scriptEngine.getCloseAction(),
					m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			} else if(action==7) {
				//DISQUALIFY the response and restart the task
				visit(new DiscardResponseEvent(
						m_scriptEngine.getCloseAction()));
				event.getEventListener().onFinish();
				return;
			} else if(action==9) {
				//TERMINATE the response and restart the task
				visit(new SaveResponseEvent(3, 
					m_scriptEngine.getCloseAction(),
					m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			} else  if(action==10) {
				//SAVE the response as incomplete
				visit(new SaveResponseEvent(4, 
					m_scriptEngine.getCloseAction(),
					m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			} else if(action==8) {
				//SAVE the response as complete but leave open
				visit(new SaveResponseEvent(1, 
					m_scriptEngine.getCloseAction(),
					m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			} else if(action==4) {
				//GOTO ANOTHER FORM AND SKIP LOGIC
				try {
					FormDef def = findFormDefForAlias(m_scriptEngine.getAlias());
					if(def==null) {
						getClientContext().getClientGUI().displayInfoMessageModally(
							"Failed to find form alias "+m_scriptEngine.getAlias());
					}
					// When the alias is not found, def is null and the loop goes on with a
					// SODAForm built from null.
					m_form = new SODAForm(getClientContext(), def);
				} catch (Exception ex) {
					//Fail and send the current form
					getClientContext().getClientGUI().displayErrorMessageModally(
						"Failed to find form alias "+m_scriptEngine.getAlias(), ex);
					getClientContext().getClientGUI().displayForm(m_form);
					event.getEventListener().onFinish();
					return;
				}
			} else if(action==1) {
				//GOTO THE NEXT LINEAR FORM AND EVALUATE IT
				try {
					FormDef def = findNextFormDef(m_formGroup, m_form);
					if(def==null) {
						visit(new SaveResponseEvent(2, 
								1, true));
						event.getEventListener().onFinish();
						return;
					}
					m_form = new SODAForm(getClientContext(), def);
				} catch (Exception ex) {
					getClientContext().getClientGUI().displayErrorMessageModally(
							"Failed to find next form.", ex);
					getClientContext().getClientGUI().displayForm(m_form);
					event.getEventListener().onFinish();
					return;
				}
			} else if(action==2) {
				//GOTO THE NEXT FORM GROUP AND SKIP EVALUATION
				try {
					FormGroup group = findNextFormGroup(m_formGroup.getFormGroup().
							getOrder());
					if(group==null) {
						//If the is no group, complete the response
						visit(new SaveResponseEvent(2, 
								1, true));
						event.getEventListener().onFinish();
						return;
					}
					
					//Load the next formgroup
					SODAFormGroup sgroup = new SODAFormGroup(getClientContext(), group);
					m_formGroup = sgroup;
					FormDef def = sgroup.getFirstForm();
					if(def==null) {
						//If the is no form, complete the response
						visit(new SaveResponseEvent(2, 
								1, true));
						event.getEventListener().onFinish();
						return;
					}
					m_form = new SODAForm(getClientContext(), def);
				} catch (Exception ex) {
					getClientContext().getClientGUI().displayErrorMessageModally(
							"Failed to find next form group.", ex);
					event.getEventListener().onFinish();
					getClientContext().getClientGUI().displayForm(m_form);
					return;
				}
			} else if(action==3) {
				//GOTO THE PREVIOUS FORM
				try {
					FormDef def = findPreviousForm();
					if(def==null) {
						getClientContext().getClientGUI().displayForm(m_form);
						event.getEventListener().onFinish();
						return;
					}
					m_form = new SODAForm(getClientContext(), def);
				} catch (Exception ex) {
					getClientContext().getClientGUI().displayErrorMessageModally(
						"Failed to find previous form.", ex);
					getClientContext().getClientGUI().displayForm(m_form);
					event.getEventListener().onFinish();
					return;
				}
			} else if(action==5) {
				//SET A NEW FORM AND ALLOW IT TO DISPLAY
				m_form = new SODAForm(getClientContext(), m_form.getFormDef());
			} else {
				//EXECUTE THE FORM FOR EVALUATION
				break;
			}
		}
		//------------------------------ END ON ENTER SCRIPT PROCESSING -----------------
		
		//Now that we have looped through and found a display point, add the point to variable history
		FormStackRec rec = new FormStackRec();
		rec.setFormID(m_form.getFormDef().getFormID());
		rec.setIndex(getVarIndex());
		rec.setSeed(m_form.getSeed());
		try {
			

			//Push the location onto the form stack
			if(m_formStack.getFormStackCount()>0) {
				FormStackRec current = m_formStack.peekFormStackRec();
				if (current.getFormID()!=m_form.getFormDef().getFormID() ||
					current.getIndex()!=getVarIndex()) {
					m_formStack.pushFormStackRec(rec);
				} else {
					//If the form and index are the same as previous, do nothing
				}
			} else {
				m_formStack.pushFormStackRec(rec);
			}
			getClientContext().getClientDevice().flushFormStack(m_formStack);
		} catch (Exception ex) {
			getClientContext().getClientGUI().displayErrorMessageModally(
				"Failed to update / flush form stack", ex);
		}
		try {
			getClientContext().getClientDevice().flushVariables(m_variables);
		} catch (Exception ex) {
			getClientContext().getClientGUI().displayErrorMessageModally(
				"Failed to flush variables", ex);
		}
		
		try {
			m_form.setDisplayed();
		} catch (IOException ex) {
			getClientContext().getClientGUI().displayErrorMessageModally(
					"Failed to pre-load form", ex);
		}
		
		//Display the form
		getClientContext().getClientGUI().displayForm(m_form);
		event.getEventListener().onFinish();
	}
	
	/**
	 * Runs on the event thread. It clears pending events and releases the queue so that the loop
	 * sees m_quit and ends.
	 */
	public void visit(QuitEvent event) {
		//Stop the queue worker and other threads
		m_quit = true;
		
		//Clear the event queue and force it to respond
		m_queue.clear();
		m_queue.release();
	}
	
	/**
	 * Returns the position of the first delimiter in array order that occurs at or after start.
	 * This is not necessarily the earliest position in the string, so the order of the array
	 * decides which delimiter wins.
	 */
	private static int indexOf(String string, String[] delimeters, int start) {
		for(int i=0; i<delimeters.length; i++) {
			int pos = string.indexOf(delimeters[i], start);
			if(pos>-1) {
				return pos;
			}
		}
		
		return -1;
	}
	
	/**
	 * Replaces each text script with its result. Start and end markers are taken to be two
	 * characters long: with a start marker at 4 and an end marker at 9, the script is characters 6
	 * to 8, and the scan resumes at 11. A string without scripts is returned unchanged. An
	 * unclosed script is copied as it is. A failing script gives an error text for test tasks and
	 * a single space otherwise.
	 */
	public String processTextScripts(String str) {
		//If there is no text scripts in the string, return the original string
		StringBuffer result = new StringBuffer();
		boolean first = true;
		//Walk the string replacing all text scripts
		for(int pos = 0; pos<str.length(); pos+=2) {
			//Get the next script starting from the current position
			int start = indexOf(str, ScriptConstants.SCRIPT_START, pos);
			if(start<0) {
				if(first) {
					//If this is the first time around, then there are not
					//scripts in the text, so return the original string
					return str;
				} else {
					//Otherwise, this is the end, so get any chars past the last
					//text script end
					result.append(str.substring(pos));
					break;
				}
			}
			first = false;
			//Append the previous text and the results of the script since we found a start
			result.append(str.substring(pos, start));
			//Find the end tag
			int end = indexOf(str, ScriptConstants.SCRIPT_END, start);
			if(end<0) {
				//The end is not specified properly, so append the remaining string
				//and  break
				result.append(str.substring(start));
				break;
			}
			//Otherwise, execute the script
			String script = str.substring(start+2, end);
			script = removeHTMLFromTextScripts(script);
			try {
				//Eval the script
				result.append(m_scriptEngine.runTextScript(script));
			} catch (Exception ex) {
				if(Task.isTestTask(m_task.getType())) {
					result.append("Text piping error: " + ex.getMessage());
				} else {
					//Add a space to prevent collisions
					result.append(" ");
				}
			}
			//Skip to the position after the current text script
			pos = end;
		}
		
		//Return the processed string
		return result.toString();
	}
	
	/**
	 * Strips single-character rich text tags, opening and closing, for every key in the parser's
	 * tag map. It then turns line breaks and the listed entities into plain characters so that the
	 * script engine sees plain text. &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes
	 * "&lt;", not "<".
	 */
	private String removeHTMLFromTextScripts(String script) {
		String resultScript = script;
		
		Hashtable map = MicroRichTextParser.getParser().getTagMap();
		Enumeration keyIter = map.keys();
		while(keyIter.hasMoreElements()) {
			Character key = (Character) keyIter.nextElement();
			String tagMinusOpenBrace = key + ">";
			resultScript = MicroUtils.replace(resultScript, "<"+tagMinusOpenBrace, "");
			resultScript = MicroUtils.replace(resultScript, "</"+tagMinusOpenBrace, "");
		}
		
		resultScript = MicroUtils.replace(resultScript, "<br>", "\n");
		resultScript = MicroUtils.replace(resultScript, "<BR>", "\n");
		resultScript = MicroUtils.replace(resultScript, "&lt;", "<");
		resultScript = MicroUtils.replace(resultScript, "&gt;", ">");
		resultScript = MicroUtils.replace(resultScript, "&amp;", "&");
		resultScript = MicroUtils.replace(resultScript, "&copy;", "\u00A9");
		resultScript = MicroUtils.replace(resultScript, "&reg;", "\u00AE");

		return resultScript;
	}
	
	/**
	 * Not synchronized: it reads the volatile field once, so the answer can change right after it
	 * returns unless the caller holds the engine lock.
	 */
	public boolean isResponseOpen() {
		return m_response!=null;
	}
	
}
