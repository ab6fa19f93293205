/*
 * Builds and maintains the app's home form: a list of the device's tasks grouped into live, test
 * and backcheck sections, plus panels for pending uploads, an app update notice, sync status and
 * user actions. onShow reads the device's tasks, login state and brand settings, assembles every
 * section into one content container, then registers the form with the context's refresher and
 * updater. updateForm, fed an action code and parameters, patches that built content in place by
 * adding, enabling, disabling or removing task items and refreshing counters. The two
 * commandAction methods route item and screen commands to other forms, background sync and queued
 * engine events. The section fields are only assigned in onShow's logged-in branch, so the update
 * and lookup methods depend on that branch having run.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.ResponseHistory;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAUpdatableForm;
import com.jaltalor.soda.client.android.AndroidDownloadItem;
import com.jaltalor.soda.client.backgroundsync.BackgroundMessageAction;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.events.CreateResponseEvent;
import com.jaltalor.soda.client.events.SurveyCodeEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.items.BaseItem;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.HomeMessageItem;
import com.jaltalor.soda.client.items.HomeTaskItem;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleStringItem;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskNameComparator;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Home form that acts as both the item and the screen command listener and is registered as an
 * updatable form so incremental changes reach it through updateForm.
 */
public class MicroFormTaskList extends MicroClientForm implements ItemCommandListener, CommandListener, SODAUpdatableForm{
	public static final String IDENTIFIER = "TaskList";
	/**
	 * Root container for every section; rebuilt on each onShow and appended to the form centre
	 * only after all sections are in place.
	 */
	private ContentContainer m_contentContainer;
	/**
	 * Label inside m_responsesToUpload whose text carries the count of responses waiting to
	 * upload.
	 */
	private SingleStringItem m_numOfResponsesToUpload;
	private MultipleStringItem m_syncItem;
	private HomeMessageItem m_homeMessageItem;
	/**
	 * Task sections, built in onShow and later edited by checkNewTaskCreated, checkTaskIsUpgrading
	 * and checkTaskIsRemoved; each child is expected to be a HomeTaskItem, since those methods
	 * cast every child to that type.
	 */
	private Section m_liveTasksContainer;
	private Section m_testTasksContainer;
	private Section m_backcheckTasksContainer;
	private Section m_responsesToUpload;
	private Section m_appUpdateRequired;
	/**
	 * Task whose item last fired cmdStart; cleared again in onHide.
	 */
	private Task m_selectedTask = null;
	/**
	 * True when the device has a non-null username and password at the moment onShow ran; gates
	 * every logged-in update in refresh and updateForm.
	 */
	private boolean m_isLoggedIn = false;
	/**
	 * Dot suffix and step counter for the syncing label, advanced only by refresh while a
	 * background sync runs.
	 */
	private String m_animatedDot = "";
	private int m_animateCount = 0;

	public MicroFormTaskList(ClientContext context) {
		super(context, StyleSheet.defaultformStyle);
	}

	/**
	 * Returns false for an empty list and for a list whose only task is the demo task, true
	 * otherwise. A list of just the demo task gives false, while the demo task plus one other
	 * gives true, because with two or more tasks no ID is checked.
	 */
	public boolean hasRealTasks(TaskList taskList)
	{
		boolean result = false;
		
		if(taskList.getNumTasks() != 0)
		{
			if(taskList.getNumTasks() == 1)
			{
				// With exactly one task, the first element from the enumeration is that task, so
				// one nextElement call is enough.
				Enumeration iter = taskList.getTasks();
				Task task = (Task) iter.nextElement();
				if(task.getTaskID() != getMicroClientDevice().getDemoTaskID())
				{
					result = true;
				}
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Rebuilds the whole form on every show, because onHide clears it with deleteAll and drops the
	 * selected task. Building runs inside a try, so a failure is logged and the exit command,
	 * listener, refresh, updater binding and append of whatever container was built still happen.
	 */
	@Override
	public void onShow() {
		super.onShow();
		
		try{
			// Commands are created anew on each show, so the item handler compares against the
			// instances handed to this show's items.
			cmdStart = new Command(Locale.get(93), Command.ITEM, 0);
			cmdMessageSync = new Command("Message Sync", Command.SCREEN, 2);
			cmdSync = new Command(Locale.get(98), Command.SCREEN, 2);
			cmdLogin = new Command(Locale.get(91), Command.SCREEN, 3);
			cmdInbox = new Command(Locale.get(106), Command.ITEM, 3);
			cmdMessages = new Command(Locale.get(105), Command.ITEM, 3);
			cmdSettings = new Command(Locale.get(275), Command.SCREEN, 5);
			cmdExit = new Command(Locale.get(94), Command.SCREEN, 1);
			cmdTaskInvite = new Command(Locale.get(68), Command.SCREEN, 4);
			cmdDemoSurvey = new Command(Locale.get(270), Command.SCREEN, 4);
			cmdAppUpdate = new Command(Locale.get(274), Command.SCREEN, 5);

			//get the brand header
			BaseItem logoItem = ItemFactory.createSingleStringItem("", 8);
			
			// The empty string item stays as the centre of the bar only when the brand shows
			// neither a navigation logo nor a navigation title.
			if(BrandManager.showNaviLogo())
				logoItem =  ItemFactory.createSingleImageItem("logo_navibar");
			else if(BrandManager.showNaviText())
				logoItem = ItemFactory.createSingleStringItem(BrandManager.getTitle(""), Item.LAYOUT_DEFAULT);
			
			//first build the navigation item for this form
			NavigationBarBuilder naviBarBuilder = NavigationBarBuilder.start(2)
					.addCenterItem(logoItem);
			
			// The home logo is added straight to the form, outside the content container.
			if(BrandManager.showHomeLogo())
				ImageUtils.addLogo(this, BrandManager.getHomeLogoAlignment());
			
			m_contentContainer = new ContentContainer();
			
			//grab all of the tasks for this client
	    	TaskList taskList = getClientContext().getClientDevice().getTasks();
	    	
	    	// Login is judged once here; a later login is only reflected after the form is shown
	    	// again.
	    	m_isLoggedIn = getClientContext().getClientDevice().getUsername() != null && getClientContext().getClientDevice().getPassword() != null;
	    	
	    	// Collects the action rows; it is built and added near the end so actions sit below
	    	// all task sections.
	    	SectionBuilder actionSection = SectionBuilder.start().addRibbon();
	    	// Without login only a centred notice section is shown, and the upload, update, task
	    	// and sync fields stay null, so updateForm and refresh skip their logged-in work
	    	// through m_isLoggedIn.
	    	if(!m_isLoggedIn)
	    	{
		    	m_contentContainer.add(SectionBuilder.start().addHeader(Locale.get(291))
		    			.addItem(SectionItemBuilder.start(Item.LAYOUT_CENTER)
		    					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(271)))
		    					.build())
		    			.build());
	    	}
	    	else
	    	{
	        	//build the unread message item
	        	m_homeMessageItem = ItemFactory.createHomeMessageItem(getClientContext().getClientDevice().getUnreadMessageCount());
	    		
	        	//add the unread message icon and separator
				naviBarBuilder.addRightItem(
						NavigationBarItemBuilder.start(1)
						.addItem(m_homeMessageItem)
						.addCommand(cmdMessages).build())
					.addRightSeparator();

				
				// The update notice section is always added; updateForm then shows or hides it
				// according to whether the device reports a non-empty update URL.
				MultipleStringItem appUpdateLabel = ItemFactory.createMultipleStringItem(Locale.get(267));
				appUpdateLabel.addInfo(Locale.get(268));
				m_appUpdateRequired = SectionBuilder.start().addRibbon()
    					.addItem(
        						SectionItemBuilder.start()
        						.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_download"))
        						.addCommand(cmdAppUpdate)
        						.addCenterItem(appUpdateLabel)
        						.addLeftSeparator()
        						.build())
        				.build();
    			m_contentContainer.add(m_appUpdateRequired);
	    		
	    		// Starts with an empty label; the default case of updateForm fills in the count
	    		// and sets the section's visibility.
	    		m_numOfResponsesToUpload = ItemFactory.createSingleStringItem("");
	    		m_responsesToUpload = SectionBuilder.start().addRibbon()
    					.addItem(
        						SectionItemBuilder.start()
        						.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_upload"))
        						.addCommand(cmdSync)
        						.addCenterItem(m_numOfResponsesToUpload)
        						.addLeftSeparator()
        						.build())
        				.build();
    			m_contentContainer.add(m_responsesToUpload);

    			SectionBuilder testTasksSectionBuilder = SectionBuilder.start().addHeader(Locale.get(290));
    			SectionBuilder liveTasksSectionBuilder = SectionBuilder.start().addHeader(Locale.get(278));
    			SectionBuilder backcheckTasksSectionBuilder = SectionBuilder.start().addHeader(Locale.get(269));
    			// Tasks arrive sorted by name, so each section lists its tasks in name order,
    			// which getSortedPosition reproduces when inserting new tasks later.
    			Enumeration iter = taskList.getTasks(new TaskNameComparator());
    			while(iter.hasMoreElements())
    			{
    				Task task = (Task) iter.nextElement();
    				// A task is listed only when its completed value is neither 6 nor 5, it is not
    				// the demo task, and its project download status is not NONE.
    				// getSortedPosition applies the same test, so both must change together.
    				if(task.getCompleted() != 6 && task.getCompleted() != 5 && task.getTaskID() != getMicroClientDevice().getDemoTaskID() && task.getProjectDownloadStatus() != Task.PROJECT_DOWNLOAD_STATUS_NONE)
    				{
    					ResponseHistory history = getClientContext().getClientDevice().getTaskResponseHistory(task);
    					// The first matching test wins: test type, then respond type, then exact
    					// backcheck type; a task matching none of them is skipped and appears in
    					// no section.
    					if(Task.isTestTask(task.getType()))
    					{
    						testTasksSectionBuilder.addItem(
    								ItemFactory.createHomeTaskItem(task, cmdStart, this, getClientContext().getClientDataSource(), history));
    					}
    					else if(Task.isRespondTask(task.getType()))
    					{
    						liveTasksSectionBuilder.addItem(
    								ItemFactory.createHomeTaskItem(task, cmdStart, this, getClientContext().getClientDataSource(), history));
    					}
    					else if(task.getType() == Task.TYPE_BACKCHECK)
    					{
    						backcheckTasksSectionBuilder.addItem(
    								ItemFactory.createHomeTaskItem(task, cmdStart, this, getClientContext().getClientDataSource(), history));
    					}
    				}
    			}
    			
    			m_liveTasksContainer = liveTasksSectionBuilder.build();
    			m_contentContainer.add(m_liveTasksContainer);
    			
    			// Empty sections are still added, only hidden, so checkNewTaskCreated can later
    			// add items and show them again without rebuilding.
    			if(m_liveTasksContainer.isEmpty())
    				m_contentContainer.hideChild(m_liveTasksContainer);
    			
    			m_testTasksContainer = testTasksSectionBuilder.build();
    			m_contentContainer.add(m_testTasksContainer);
    			
    			if(m_testTasksContainer.isEmpty())
    				m_contentContainer.hideChild(m_testTasksContainer);
    			
    			m_backcheckTasksContainer = backcheckTasksSectionBuilder.build();
    			m_contentContainer.add(m_backcheckTasksContainer);
    			
    			if(m_backcheckTasksContainer.isEmpty())
    				m_contentContainer.hideChild(m_backcheckTasksContainer);
    			
				if(m_isLoggedIn)
				{
					m_syncItem = ItemFactory.createMultipleStringItem(Locale.get(279));
					m_syncItem.addInfo("");
		    		
	    			actionSection.addItem(
	    					SectionItemBuilder.start()
	    					.addLeftSeparator()
	    					.addCommand(cmdSync)
	    					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_sync"))
	    					.addCenterItem(m_syncItem)
	    					.build());
				}

	    		// Action 0 falls through to the default case; it must run after the upload, update
	    		// and sync items exist, because that case writes to all three.
	    		updateForm(0, new Vector());
	    	}
	    	
			appendTop(naviBarBuilder.build());
			
	    	if(BrandManager.showHomeSurveyCode())
	    	{
	    		actionSection.addItem(
	    				SectionItemBuilder.start()
	    					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(68)))
	    					.addLeftSeparator()
	    					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey_code"))
	    					.addCommand(cmdTaskInvite)
	    					.build());
	    	}
	    	
	    	// Login and demo survey rows appear only when the device is not locked, and each
	    	// further requires its own brand switch; settings below is always added.
	    	if(!((MicroClientDevice)getClientContext().getClientDevice()).isLocked())
	    	{
		    	if(BrandManager.showHomeLogin())
		    	{
	    			actionSection.addItem(
	    					SectionItemBuilder.start()
	    					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(91)))
	    					.addLeftSeparator()
	    					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_user"))
	    					.addCommand(cmdLogin)
	    					.build());
		    	}
		
		    	if(BrandManager.showHomeDemoSurvey())
		    	{
	    			actionSection.addItem(
	    					SectionItemBuilder.start()
	    					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(270)))
	    					.addLeftSeparator()
	    					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey_demo"))
	    					.addCommand(cmdDemoSurvey)
	    					.build());
		    	}
	    	}
	    	
	    	//add an option for settings
			actionSection.addItem(
					SectionItemBuilder.start()
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(275)))
					.addLeftSeparator()
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_settings"))
					.addCommand(cmdSettings)
					.build());
			
	    	// Section order in the container is update notice, pending uploads, live, test,
	    	// backcheck, actions, then the bottom buffer (or just the notice and actions when not
	    	// logged in).
	    	m_contentContainer.add(actionSection.build());
	    	
	    	//add a buffer to the form
	    	m_contentContainer.add(ItemFactory.createEmptyBottomBufferItem());
		}
		catch(Exception e)
		{
			// The exception is logged and swallowed so the form still shows with the exit command
			// and partial content.
			SODALogger.logError("Failed build task list UI", e);
		}
			
		//add command to exit the application
		addCommand(cmdExit);
        
        // refresh runs before the container is appended so the sync label already carries its
        // status text when shown.
        setCommandListener(this);
        refresh();
        
        // Registration with the refresher and updater happens on every show, after the sections
        // exist, so updates arriving through updateForm find built content.
        getClientContext().getFormRefresher().enableForm(this);
        getClientContext().getFormUpdater().bindForm(this);

        appendCenter(m_contentContainer);
	}

	/**
	 * Clears all form content so the next onShow starts from an empty form.
	 */
	@Override
	public void onHide()
	{
		deleteAll();

		m_selectedTask = null;
	}
	
	/**
	 * No form state is saved or restored; the form is rebuilt from device data on every show.
	 */
	@Override
	public byte[] getState() {
		return null;
	}

	@Override
	public void setState(byte[] setState) {
	}

	/**
	 * Returns null until a task item fires cmdStart, and again after the form is hidden.
	 */
	public Task getSelectedTask()
	{
		return m_selectedTask;
	}
	
	/**
	 * Assigned fresh in onShow; handlers compare commands by reference against these fields.
	 */
	private Command cmdLogin;
	private Command cmdInbox;
	private Command cmdMessages;
	private Command cmdSync;
	private Command cmdMessageSync;
	private Command cmdStart;
	private Command cmdExit;
	private Command cmdTaskInvite;
	private Command cmdDemoSurvey;
	private Command cmdSettings;
	private Command cmdAppUpdate;

	/**
	 * Finds the task item whose root is the item that fired cmdStart, searching test, live and
	 * backcheck sections in that order, records its task and opens that task's response list.
	 * Items carrying cmdStart are only created alongside the three sections, so they are non-null
	 * here.
	 */
	@Override
	public void commandAction(Command cmd, Item item) {
		if(cmd == cmdStart)
		{
			boolean found = false;
			// The found flag stops later loops once a match opens the response list; break only
			// leaves the current loop.
			for(Enumeration iter = m_testTasksContainer.getChildren().elements(); !found && iter.hasMoreElements();)
			{
				HomeTaskItem taskItem = (HomeTaskItem) iter.nextElement();
				if(taskItem.getRoot() == item)
				{
					found = true;
					m_selectedTask = taskItem.getTask();
					MicroFormTaskResponseList list = new MicroFormTaskResponseList(getClientContext(), m_selectedTask);
					getMicroClientGUI().display(list);
					break;
				}
			}

			for(Enumeration iter = m_liveTasksContainer.getChildren().elements(); !found && iter.hasMoreElements();)
			{
				HomeTaskItem taskItem = (HomeTaskItem) iter.nextElement();
				if(taskItem.getRoot() == item)
				{
					found = true;
					m_selectedTask = taskItem.getTask();
					MicroFormTaskResponseList list = new MicroFormTaskResponseList(getClientContext(), m_selectedTask);
					getMicroClientGUI().display(list);
					break;
				}
			}

			for(Enumeration iter = m_backcheckTasksContainer.getChildren().elements(); !found && iter.hasMoreElements();)
			{
				HomeTaskItem taskItem = (HomeTaskItem) iter.nextElement();
				if(taskItem.getRoot() == item)
				{
					found = true;
					m_selectedTask = taskItem.getTask();
					MicroFormTaskResponseList list = new MicroFormTaskResponseList(getClientContext(), m_selectedTask);
					getMicroClientGUI().display(list);
					break;
				}
			}
		}
	}
	
	/**
	 * Dispatches screen commands by reference; a command matching no branch is ignored.
	 */
	public void commandAction(Command c, Displayable d) {
        if(c == cmdExit)
        {
			getClientContext().quitApp();
        }
        else if(c == cmdAppUpdate)
        {
        	// Shows a modal download message; closing it returns to home, which shows this form
        	// again.
        	AndroidDownloadItem downloadApp = new AndroidDownloadItem(getClientContext(), null, 2);
        	MicroFormMessage downloadAPKModal = new MicroFormMessage(getClientContext(), Locale.get(38), downloadApp, true);
        	((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(downloadAPKModal, new MicroClientGUI.MessageListener(){
        		@Override
        		public void onClose()
        		{
        			getClientContext().getClientGUI().displayHome();
        		}
        	}, true);
        }
        else if(c == cmdInbox)
        {
        	MicroFormMessageInbox inbox = new MicroFormMessageInbox(getClientContext());
        	getMicroClientGUI().display(inbox);
        }
        else if(c == cmdMessages)
        {
        	MicroFormMessageHome messages = new MicroFormMessageHome(getClientContext());
        	getMicroClientGUI().display(messages);
        }
        else if(c == cmdLogin)
        {
        	// An IOException leaves the count at zero, so login then opens without the
        	// confirmation dialog.
        	int respCount = 0;
			try {
				respCount = getClientContext().getClientDevice().getResponseCount(ResponseQuery.allClosedStatesQuery());
			} catch (IOException e1) {}

			// When closed responses exist, the user must confirm first; only the option at index 0
			// opens the login form, any other choice just closes the dialog.
			if(respCount > 0)
			{
		        final String options[] = new String[]{ 
		        		Locale.get(273),
		        		Locale.get(328)
		        };
		      
		        final MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(272), options, 1, 2);
		        
				getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener(){
					@Override
					public void onSelected(int id) {
						if(dialog.getSelected() == 0)
						{
				        	MicroFormLogin login = new MicroFormLogin(getClientContext());
				        	getMicroClientGUI().display(login);
						}
					}
				});
			}
			else
			{
	        	MicroFormLogin login = new MicroFormLogin(getClientContext());
	        	getMicroClientGUI().display(login);
		    }
        }
        else if(c == cmdSettings)
        {
        	MicroFormSettings settings = new MicroFormSettings(getClientContext());
        	getMicroClientGUI().display(settings);
        }
        else if(c == cmdMessageSync)
        {
        	//do the sync in a separate thread since the user needs the ui feedback
        	if(getClientContext().getSyncManager().isOnline())
        	{
            	// The sync runs on its own thread so the UI can show progress while the worker
            	// blocks.
            	Thread asyncTask = new Thread() {
            		@Override
            		public void run() {
                		try{
                        	SharedSemaphore semaphore = new SharedSemaphore();
                        	getClientContext().getBackgroundSyncManager().queueAction(new BackgroundMessageAction(getClientContext(), semaphore), false);
                        	// lock blocks this worker thread until the queued background action
                        	// releases the semaphore; getException is then called before going
                        	// home, and any exception reaching the catch is shown as an error
                        	// message.
                        	semaphore.lock(); //block until finished
                        	semaphore.getException();
                        	
                        	getMicroClientGUI().displayHome();
                		}catch(Exception ex){
                			getMicroClientGUI().displayErrorMessageModally(Locale.get(29), ex);
                		}
                		finally{
                        	try {
                				join(1);
                			} catch (InterruptedException e) {}
                		}
            		}
            	};
            	
            	// The sync-start display is shown before the thread starts, so the worker's
            	// displayHome or error later replaces it.
            	getMicroClientGUI().displaySyncStart();
            	asyncTask.start();
        	}
        	else
        		getMicroClientGUI().displayErrorMessageModallyAsync(getClientContext().getClientGUI().getNoConnectionErrorMessage());
        }
        else if(c == cmdSync)
        {
        	if(getClientContext().getSyncManager().isOnline())
        	{
        		String username = getClientContext().getClientDevice().getUsername();
        		String password = getClientContext().getClientDevice().getPassword();
        		
        		// Unlike the null check behind m_isLoggedIn, empty strings also count as missing
        		// here, and the user is sent to the task invite form instead of syncing.
        		if(MicroUtils.EmptyString(username) || MicroUtils.EmptyString(password))
        		{
            		MicroFormTaskInvite invite = new MicroFormTaskInvite(getClientContext(), true);
            		getMicroClientGUI().display(invite);
        		}
        		else
        		{
                	// Connection errors keep only the base listener behaviour, while sync errors
                	// and completion both return to home.
                	getClientContext().getClientEngine().queueEvent(new SyncEvent(
                			new MicroClientGUI.MessageSyncListener(getMicroClientGUI()){
                				public void onConnectionError(IOException e)
                				{
                					super.onConnectionError(e);
                				}
                				public void onSyncError(Exception e)
                				{
                					super.onSyncError(e);
                					getMicroClientGUI().displayHome();
                				}
                				public void onFinish()
                				{
                					getMicroClientGUI().displayHome();
                				}
                			}));
        		}
        	}
        	else
        	{
        		// Offline, the no-connection error is shown asynchronously and enableNavigation is
        		// called, which does nothing in this class.
        		getMicroClientGUI().displayErrorMessageModallyAsync(getClientContext().getClientGUI().getNoConnectionErrorMessage());
				enableNavigation();
        	}
        }
        else if(c == cmdTaskInvite)
        {
    		MicroFormTaskInvite invite = new MicroFormTaskInvite(getClientContext(), false);
    		getMicroClientGUI().display(invite);
        }
        else if(c == cmdDemoSurvey)
        {
			try {
				// A stored demo ID of 0, or one not found in the task list, means a demo task must
				// be requested by survey code; otherwise a response is created on the existing
				// demo task.
				int demoTaskID = getMicroClientDevice().getDemoTaskID();
				TaskList taskList = getClientContext().getClientDevice().getTasks();
				if(demoTaskID == 0 || taskList.getTask(demoTaskID) == null)
				{
					// The platform name is the default survey code, with "other" replaced by a
					// fixed code; a non-empty brand demo code overrides both.
					String deviceType = getClientContext().getClientDevice().getPlatformName();
					
					if(deviceType.equalsIgnoreCase("other"))
						deviceType = "nokia";
					
					if(BrandManager.getHomeDemoSurveyCode().length() > 0)
						deviceType = BrandManager.getHomeDemoSurveyCode();

					getClientContext().getClientEngine().queueEvent(new SurveyCodeEvent(deviceType, true, new MicroClientGUI.MessageSurveyCodeListener(getMicroClientGUI()){

						public void onError()
						{
							getMicroClientGUI().displayHome();
						}
						
						@Override
						public void onFinish() {
						}

						@Override
						public void onTaskCreated(int taskID) {
							try {
								// Saving the new ID makes the next demo command take the branch
								// that creates a response directly. A failed save is only logged.
								getMicroClientDevice().setDemoTaskID(taskID);
							} catch (IOException ioe) {
								SODALogger.logError("Failed to save demo task id", ioe);
							}
						}
					}));
				}
				else
				{
	    			// An IOException from reading the demo ID or task list ends the command
	    			// silently.
	    			Task demoTask = taskList.getTask(demoTaskID);
	    			getClientContext().getClientEngine().queueEvent(new CreateResponseEvent(demoTask));
				}
			} catch (IOException e) {}
        }
	}
	
	/**
	 * Updates only the sync label: a syncing label with a cycling dot suffix, or the last sync
	 * time when idle. Does nothing before login, when m_syncItem was never built.
	 */
	@Override
	public void refresh() {
		if(m_isLoggedIn)
		{
	    	if(getClientContext().getBackgroundSyncManager().isSyncing())
	    	{
	    		// Trace while syncing: calls one to five show suffixes "", ".", "..", "...", and
	    		// "" (the fifth call reaches count 5 and resets both), then the cycle repeats. The
	    		// counters are not reset when syncing stops, so the next sync resumes mid cycle.
	    		if(m_animateCount == 0)
	    		{
	    			m_animateCount++;
	    		}
	    		else
	    		{
	    			m_animateCount++;
	    			m_animatedDot += ".";
	    			
	    			if(m_animateCount == 5)
	    			{
	    				m_animateCount = 0;
	    				m_animatedDot = "";
	    			}
	    		}
	    		
	    		m_syncItem.setInfoText(0, Locale.get(281) + m_animatedDot);
	    	}
	    	else
	    	{
	    		// Idle label is the localised prefix, a colon and the formatted last sync time.
	    		String lastSyncTimeLabel = ClientUtils.getLastConnectionTimeAsString(
						getClientContext().getBackgroundSyncManager().getLastSyncTime());
	    		
	    		m_syncItem.setInfoText(0, Locale.get(280) + ": " + lastSyncTimeLabel);
	    	}
		}
	}

	/**
	 * Do nothing to the form navigation.
	 */
	@Override
	public void enableNavigation()
	{
		
	}
	
	/**
	 * Do nothing to the form navigation.
	 */
	@Override
	public void disableNavigation()
	{
		
	}

	/**
	 * Applies one update by action code. Codes 3, 4 and 5 read a task ID from the first parameter,
	 * so params must hold at least one UpdateParam for them; any unlisted code, including 0,
	 * refreshes counters and labels.
	 */
	@Override
	public void updateForm(int action, Vector params) {
		switch(action)
		{
			// Shows or hides the update notice by whether the device reports a non-empty update
			// URL; null and "" both count as none.
			case 1:
				String updateURL;
				updateURL = getClientContext().getClientDevice().getAppUpdateURL();
				if(updateURL != null && updateURL.length() > 0)
				{
					if(m_appUpdateRequired.getVisibility() == 1)
						m_contentContainer.showChild(m_appUpdateRequired);
				}
				else
				{
					if(m_appUpdateRequired.getVisibility() == 0)
						m_contentContainer.hideChild(m_appUpdateRequired);
				}
				break;

			// Shows a modal message tagged "synccheck"; closing it returns to home.
			case 2:
				MicroFormMessage infoSyncCheck = new MicroFormMessage(getClientContext(), Locale.get(123), 0);
				infoSyncCheck.setModalID("synccheck");
				((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(infoSyncCheck, new MicroClientGUI.MessageListener(){
					@Override
					public void onClose() {
		        		getClientContext().getClientGUI().displayHome();
					}
				});
				break;
				
			case 3:
				// If the task is already listed, its item is disabled; otherwise it is added as a
				// new item.
				int taskIDUpdateStart = ((ClientFormUpdater.UpdateParam) params.elementAt(0)).getIntValue();
				if(!checkTaskIsUpgrading(taskIDUpdateStart, false))
					checkNewTaskCreated(taskIDUpdateStart);
				break;
				
			// Same as code 3 but enables the found item; a task not yet listed is added.
			case 4:
				int taskIDFinish = ((ClientFormUpdater.UpdateParam) params.elementAt(0)).getIntValue();
				if(!checkTaskIsUpgrading(taskIDFinish, true))
					checkNewTaskCreated(taskIDFinish);
				break;
					
			case 5:
				// Removes the first item found with this task ID and hides its section when it
				// becomes empty.
				int taskIDRemove = ((ClientFormUpdater.UpdateParam) params.elementAt(0)).getIntValue();
				checkTaskIsRemoved(taskIDRemove);
				break;
				
	    	case 6:
				// An IOException leaves the unread count at zero; the item is null when the form
				// was shown without login.
				int unreadCount = 0;
				try {
					unreadCount = getClientContext().getClientDevice().getUnreadMessageCount();
				} catch (IOException e) {}
				
				if(m_homeMessageItem != null)
					m_homeMessageItem.setUnreadCount(unreadCount);
				break;
				
			default:
				try {
					if(m_isLoggedIn)
					{
				    	// The query excludes open responses and sets the complete, disqualified,
				    	// terminated and both upload sync action flags; the resulting count drives
				    	// the upload panel.
				    	ResponseQuery query = new ResponseQuery();
						query.setOpen(false);
						query.setComplete(true);
						query.setDisqualified(true);
						query.setTerminated(true);
						query.setSyncActionUploadAndKeep(true);
						query.setSyncActionUploadAndRemove(true);
						// For example, 3 matching responses give param "3" for the localised text
						// 7, and the upload section is shown; a count of 0 hides it.
						int unsentResponses = getClientContext().getClientDevice().getResponseCount(query);
						if(unsentResponses > 0)
						{
							String param = Integer.toString(unsentResponses);
							m_numOfResponsesToUpload.setText(Locale.get(7, param));
							
							if(m_responsesToUpload.getVisibility() == 1)
								m_contentContainer.showChild(m_responsesToUpload);
						}
						else if(m_responsesToUpload.getVisibility() == 0)
							m_contentContainer.hideChild(m_responsesToUpload);
						
						// Same update notice check as code 1, so a full refresh also picks up a
						// URL set or cleared since the last update.
						String updateURLRefresh;
						updateURLRefresh = getClientContext().getClientDevice().getAppUpdateURL();
						if(updateURLRefresh != null && updateURLRefresh.length() > 0)
						{
							if(m_appUpdateRequired.getVisibility() == 1)
								m_contentContainer.showChild(m_appUpdateRequired);
						}
						else if(m_appUpdateRequired.getVisibility() == 0)
							m_contentContainer.hideChild(m_appUpdateRequired);
				    	
				    	// Writes the current dot suffix without advancing the animation; only
				    	// refresh advances it.
				    	if(getClientContext().getBackgroundSyncManager().isSyncing())
				    	{
				    		m_syncItem.setInfoText(0, Locale.get(281) + m_animatedDot);
				    	}
				    	else
				    	{
				    		String lastSyncTimeLabel = ClientUtils.getLastConnectionTimeAsString(
									getClientContext().getBackgroundSyncManager().getLastSyncTime());
				    		
				    		m_syncItem.setInfoText(0, Locale.get(280) + ": " + lastSyncTimeLabel);
				    	}
					}
				}catch(Exception ex){
					SODALogger.logError("Failed update task list UI", ex);
				}
				break;
		}
	}
	
	/**
	 * Searches live, test then backcheck sections for an item with this task ID, enables it or
	 * disables it by the flag and returns true; returns false when no item matches so the caller
	 * adds the task instead.
	 */
	private boolean checkTaskIsUpgrading(int taskID, boolean enable)
	{
		boolean result = true;
		for(Enumeration iter = m_liveTasksContainer.getChildren().elements(); iter.hasMoreElements();)
		{
			HomeTaskItem task = (HomeTaskItem) iter.nextElement();
			if(task.getTask().getTaskID() == taskID)
			{
				if(enable)
					task.enable();
				else
					task.disable();
				
				return result;
			}
		}

		for(Enumeration iter = m_testTasksContainer.getChildren().elements(); iter.hasMoreElements();)
		{
			HomeTaskItem task = (HomeTaskItem) iter.nextElement();
			if(task.getTask().getTaskID() == taskID)
			{
				if(enable)
					task.enable();
				else
					task.disable();
				
				return result;
			}
		}
		
		for(Enumeration iter = m_backcheckTasksContainer.getChildren().elements(); iter.hasMoreElements();)
		{
			HomeTaskItem task = (HomeTaskItem) iter.nextElement();
			if(task.getTask().getTaskID() == taskID)
			{
				if(enable)
					task.enable();
				else
					task.disable();
				
				return result;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the insert index for a new task within its section, or -1 when the task is not found
	 * or the task list cannot be read, in which case the caller appends at the end.
	 */
	private int getSortedPosition(Task newTask)
	{
		// The position counts only listed tasks of the same type in name order, starting at -1, so the
		// first match returns 0. For example, if the new task is the third task of its type by
		// name, the result is 2. Types are compared exactly, which is narrower than the isTestTask
		// and isRespondTask grouping used for sections.
		int position = -1;
		try{
	    	TaskList taskList = getClientContext().getClientDevice().getTasks();
	    	for(Enumeration iter = taskList.getTasks(new TaskNameComparator()); iter.hasMoreElements();)
	    	{
	    		Task task = (Task) iter.nextElement();
	    		
	    		// The new task itself counts even if it would fail the listing filter, so its
	    		// index reflects only listed siblings sorted before it.
	    		if(task.getType() == newTask.getType() && (task.getTaskID() == newTask.getTaskID()
	    				|| (task.getCompleted() != 6 && task.getCompleted() != 5 && task.getTaskID() != getMicroClientDevice().getDemoTaskID() && task.getProjectDownloadStatus() != Task.PROJECT_DOWNLOAD_STATUS_NONE)))
	    		{
					position++;
					if(task.getTaskID() == newTask.getTaskID())
						return position;
	    		}
	    	}
		}
		catch(IOException ex)
		{
			SODALogger.logError("Failed get task sorted position in UI", ex);
		}
		
		return -1;
	}
	
	/**
	 * Creates a home task item for the given ID and inserts it into the section chosen by the same
	 * type tests as onShow, at its name-sorted position when known, then shows that section. Any
	 * exception, such as an ID missing from the task list, is logged rather than thrown.
	 */
	private void checkNewTaskCreated(int taskID)
	{
		try{
	    	TaskList taskList = getClientContext().getClientDevice().getTasks();
			// A task ID missing from the list makes this lookup fail, and the later calls then
			// throw into the catch.
			Task newTask = taskList.getTask(taskID);
			ResponseHistory history = getClientContext().getClientDevice().getTaskResponseHistory(newTask);
			HomeTaskItem taskItem = ItemFactory.createHomeTaskItem(newTask, cmdStart, this, getClientContext().getClientDataSource(), history);
			
			// Position is counted among same-type tasks only, which matches the section's order
			// because onShow filled sections in the same name order.
			int position = getSortedPosition(newTask);
			
			if(Task.isTestTask(newTask.getType()))
			{
				// A new task whose type matches none of the three groups gets an item that is
				// never added anywhere.
				if(position != -1)
					m_testTasksContainer.addChild(taskItem, position, true);
				else
					m_testTasksContainer.addChild(taskItem, true);
				
				if(m_testTasksContainer.getVisibility() == 1)
					m_contentContainer.showChild(m_testTasksContainer);
			}
			else if(Task.isRespondTask(newTask.getType()))
			{
				if(position != -1)
					m_liveTasksContainer.addChild(taskItem, position, true);
				else
					m_liveTasksContainer.addChild(taskItem, true);

				if(m_liveTasksContainer.getVisibility() == 1)
					m_contentContainer.showChild(m_liveTasksContainer);
			}
			else if(newTask.getType() == Task.TYPE_BACKCHECK)
			{
				if(position != -1)
					m_backcheckTasksContainer.addChild(taskItem, position, true);
				else
					m_backcheckTasksContainer.addChild(taskItem, true);

				if(m_backcheckTasksContainer.getVisibility() == 1)
					m_contentContainer.showChild(m_backcheckTasksContainer);
			}
			
			// Repaint is requested once after the insert and any show, so the change appears
			// without a rebuild.
			requestRepaint();
		}
		catch(Exception ex)
		{
			SODALogger.logError("Failed check task view update in UI", ex);
		}
	}
	
	/**
	 * Removes the first item with the task ID, searching live, test then backcheck; at most one
	 * item is removed, and an unknown ID changes nothing and skips the repaint.
	 */
	private void checkTaskIsRemoved(int taskID)
	{
		// Iterates from the last child down, reading the child vector fresh on each pass.
		for(int x = m_liveTasksContainer.getChildren().size() - 1; x >= 0; x--)
		{
			HomeTaskItem taskItem = (HomeTaskItem) m_liveTasksContainer.getChildren().elementAt(x);
			if(taskItem.getTask().getTaskID() == taskID)
			{
				m_liveTasksContainer.removeChild(taskItem, true);
				
				// An emptied section is hidden, not removed, so checkNewTaskCreated can add to it
				// and show it again.
				if(m_liveTasksContainer.getChildren().size() == 0)
					m_contentContainer.hideChild(m_liveTasksContainer);
				
				requestRepaint();
				return;
			}
		}
		
		for(int x = m_testTasksContainer.getChildren().size() - 1; x >= 0; x--)
		{
			HomeTaskItem taskItem = (HomeTaskItem) m_testTasksContainer.getChildren().elementAt(x);
			if(taskItem.getTask().getTaskID() == taskID)
			{
				m_testTasksContainer.removeChild(taskItem, true);

				if(m_testTasksContainer.getChildren().size() == 0)
					m_contentContainer.hideChild(m_testTasksContainer);
				
				requestRepaint();
				return;
			}
		}
		
		for(int x = m_backcheckTasksContainer.getChildren().size() - 1; x >= 0; x--)
		{
			HomeTaskItem taskItem = (HomeTaskItem) m_backcheckTasksContainer.getChildren().elementAt(x);
			if(taskItem.getTask().getTaskID() == taskID)
			{
				m_backcheckTasksContainer.removeChild(taskItem, true);

				if(m_backcheckTasksContainer.getChildren().size() == 0)
					m_contentContainer.hideChild(m_backcheckTasksContainer);
				
				requestRepaint();
				return;
			}
		}
	}

	/**
	 * Returns the fixed identifier "TaskList" for this form.
	 */
	@Override
	public String getFormIdentifier() {
		return IDENTIFIER;
	}
}
