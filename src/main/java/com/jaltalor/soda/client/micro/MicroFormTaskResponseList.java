/*
 * Builds and runs the screen for one task: a header, a block of project details and response
 * counts, and a sorted, searchable list of the task's responses, filtered by the user's list
 * settings. The constructor reloads the task from the device, and onShow rebuilds every command,
 * item and section from it, while onHide deletes them all, so a hide/show pair acts as a full
 * refresh. Row commands arrive in commandAction(Command, Item), which looks up the row's response
 * in a shared map and then passes open on to commandAction(Command, Displayable), where every menu
 * action is handled. Events from the form updater reach updateForm once onShow has bound the form.
 */
package com.jaltalor.soda.client.micro;

import android.app.Activity;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.client.ResponseHistory;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAUpdatableForm;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidScreenManager;
import com.jaltalor.soda.client.backgroundsync.BackgroundUploadResponseAction;
import com.jaltalor.soda.client.events.CreateResponseEvent;
import com.jaltalor.soda.client.events.FormEvent;
import com.jaltalor.soda.client.events.OpenResponseEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.MultipleStringItem;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SectionSearchItem;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as three listeners: for per-row item commands (open, search), for screen and menu commands,
 * and for form-updater events delivered through updateForm.
 */
public class MicroFormTaskResponseList extends MicroClientForm implements ItemCommandListener, CommandListener, SODAUpdatableForm
{
        /**
         * Returned by getFormIdentifier as this form's identifier.
         */
        public static final String IDENTIFIER = "MicroFormTaskResponseList";

	/**
	 * The task every query, label and command works on; set by the constructor from the device's
	 * task list, or replaced by setState.
	 */
	private Task m_task;

        /**
         * Body container, replaced with a new one on every onShow and appended to the screen at
         * the end of it.
         */
        private ContentContainer m_contentContainer;
        /**
         * Read only by enableNavigation and disableNavigation, which skip it when it is null.
         */
        private SectionItem m_btnStartNewServy;
        /**
         * Section holding the search field and response rows; assigned only when the loaded list
         * has at least one response, so it stays null until then.
         */
        private Section m_pausedResponseSection;

	/**
	 * All commands are created anew in each onShow, and commandAction compares them by identity,
	 * so only the instances from the latest show are matched.
	 */
	private Command cmdCreate;
	private Command cmdOpen;
	private Command cmdBack;
	private Command cmdRemoveTask;
	private Command cmdRemoveAll;
	private Command cmdSettings;
	private Command cmdSearch;
	private Command cmdShowMenu;

	/**
	 * Set when a row's open command fires, and reset to null whenever the rows are rebuilt.
	 */
	private Response m_selectedResponse = null;
        /**
         * Maps each row's root Item to its Response; commandAction(Command, Item) looks up the
         * Item it is handed, so keys must be the same objects that were registered.
         */
        private Hashtable m_responseHash = new Hashtable();

        /**
         * Created only when at least one response was loaded, together with the paused-response
         * section.
         */
        private SectionSearchItem m_searchItem;
	/**
	 * Responses loaded in onShow; searching filters this list in memory rather than querying the
	 * device again.
	 */
	private ResponseList m_responseList;

	/**
	 * Looks the task up again by ID in the device's task list so the form shows its stored state;
	 * if the list cannot be read, the error is logged and the passed task is used as it is.
	 */
	public MicroFormTaskResponseList(ClientContext clientContext, Task task)
	{
                super(clientContext, StyleSheet.defaultformStyle);

		TaskList taskList = null;

		try {
			taskList = getClientContext().getClientDevice().getTasks();
		} catch (IOException ex) {
			SODALogger.logError("Failed to get task list when user entered response list view", ex);
		}

		if (taskList != null) {
			m_task = taskList.getTask(task.getTaskID());
		} else {
			m_task = task;
		}
	}

        /**
         * Serialized task bytes; setState reads the same format back.
         */
        @Override
	public byte[] getState() throws IOException
	{
                return MicroUtils.serialize(m_task, 4);
	}

        /**
         * Discards the current task and fills a new Task from bytes written by getState.
         */
        @Override
	public void setState(byte[] state) throws IOException
	{
		m_task = new Task();
                MicroUtils.deserialize(m_task, state);
	}

        @Override
	public void onShow()
	{
                super.onShow();

                // Response query options
                int showOpen = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_OPEN", 1);
                int showCompleted = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE", 0);

                // With the default settings (open 1, complete 0) the query asks only for open
                // responses; if both settings are off and the task is not a backcheck, the query
                // has no states and the device is not queried below.
                ResponseQuery query = new ResponseQuery();
		if (showOpen == 1)
                        query.setOpen(true);
                if (showCompleted == 1)
			query.setComplete(true);
		// Backcheck tasks also ask for backcheck responses.
		if (m_task.getType() == Task.TYPE_BACKCHECK)
                        query.setBackcheck(true);

		// Menu buttons
                cmdCreate = new Command(Locale.get(222), Command.ITEM, 1);
		cmdOpen = new Command(Locale.get(93), Command.OK, 2);
                cmdBack = new Command(Locale.get(82), Command.BACK, 4);
                cmdSearch = new Command(Locale.get(229), Command.ITEM, 3);
                cmdRemoveTask = new Command(Locale.get(241), Command.SCREEN, 3);
                cmdSettings = new Command(Locale.get(240), Command.SCREEN, 5);
                cmdRemoveAll = new Command(Locale.get(225), Command.SCREEN, 8);
                cmdShowMenu = new Command(null, Command.ITEM, 8);
                // This command has no label and is kept off the menu; it fires only from the
                // drop-down icon in the new navigation bar, where it opens the application menu.
                cmdShowMenu.DoNotShowOnMenu = true;

                // Top Header
                NavigationBarBuilder naviBar;

		// The old bar puts only the back arrow on the left; the new bar also puts a menu drop-down
		// in the centre. The create button that follows goes in the centre slot of the old bar and
		// the right slot of the new one.
		if (AndroidScreenManager.useOldNavigationBar()) {
                	naviBar = NavigationBarBuilder.start(1)
                        	.addLeftItem(NavigationBarItemBuilder.start(0)
                                	.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
					.addCommand(cmdBack)
                                	.build())
                        	.addLeftSeparator();
		} else {
			naviBar = NavigationBarBuilder.start(5).addCenterItem(NavigationBarItemBuilder.start(2)
				.addItem(ItemFactory.createSingleImageItem("icon_show_menu_drop"))
				.addCommand(cmdShowMenu)
				.build())
                        .addLeftItem(NavigationBarItemBuilder.start(0)
                        	.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
                                .addCommand(cmdBack)
                                .build())
                         .addLeftSeparator();
		}

		// Only non-backcheck tasks get the create button; backcheck tasks hide cmdCreate from the
		// menu, although it is still added as a command further down.
		if (m_task.getType() != Task.TYPE_BACKCHECK) {
                	// "Create Response" button
                        MultipleCustomItem contentBtnNewServy = ItemFactory.createMultipleCustomItem(2, "88%,10%");
                        contentBtnNewServy.addChild(ItemFactory.createSingleStringItem(Locale.get(266), 10));
                        contentBtnNewServy.addChild(ItemFactory.createSingleImageItemCenter("icon_navi_arrow_right"));

			if (AndroidScreenManager.useOldNavigationBar()) {
                        	naviBar = naviBar.addCenterItem(NavigationBarItemBuilder.start(1)
                                .addItem(contentBtnNewServy)
                                .addCommand(cmdCreate)
                                .build());
			} else{
				naviBar = naviBar.addRightItem(NavigationBarItemBuilder.start(1)
                                .addItem(contentBtnNewServy)
                                .addCommand(cmdCreate)
                                .build());
			}
                } else {
                	// Keep the "Create Response" command off the menu for backcheck tasks
                        cmdCreate.DoNotShowOnMenu = true;
                }

                // The header is appended on its own here; the body is appended last, after all of
                // its sections are built.
                appendTop(naviBar.build());

                // Body
		m_contentContainer = new ContentContainer();

                // Project Information Top
        	MultipleStringItem headerLabel = ItemFactory.createMultipleStringItem(m_task.getProject().getProjectName());
                // Two columns at 30% and 70%, filled as label/value pairs: project ID, then
                // revision.
                MultipleCustomItem projectDetail = ItemFactory.createMultipleCustomItem(2, "30%,70%");

                projectDetail.addChild(ItemFactory.createSingleStringItem(Locale.get(224) + ": ", 2));
                projectDetail.addChild(ItemFactory.createSingleStringItem("" + m_task.getProject().getProjectID(), 2));
                projectDetail.addChild(ItemFactory.createSingleStringItem(Locale.get(228) + ": ", 2));
                projectDetail.addChild(ItemFactory.createSingleStringItem("" + m_task.getProjectRevision().getRevision(), 2));

                MultipleCustomItem projectInfo = ItemFactory.createMultipleCustomItem();
                projectInfo.addChild(headerLabel);
                projectInfo.addChild(projectDetail);

                ProjectFile projectLogoFile = m_task.getProject().getProjectLogoFile();
                if (projectLogoFile != null) {
                	// The logo is limited to 90% of the screen width; for example, a 720-pixel
                	// screen allows 648 pixels.
                	int maxWidth = (int)(getClientContext().getClientGUI().getScreenWidth() * 0.9);
                        projectInfo.addChild(ItemFactory.createSingleImageItem(ImageUtils.loadProjectFileImage(projectLogoFile,  getClientContext().getClientDataSource(), maxWidth), 1));
                }

                // Completed Response information
                MultipleCustomItem projectCount = ItemFactory.createMultipleCustomItem(3, "50%,23%,23%");
                // A three-column grid filled row by row: an empty cell and two column labels, then
                // one row per count category with its today count and total count. Backcheck tasks
                // show one category row (2); other tasks show three (2, 4, 3).
                try {
                	ResponseHistory history = getClientContext().getClientDevice().getTaskResponseHistory(m_task);

			projectCount.addChild(ItemFactory.createEmptyItem());
                        projectCount.addChild(ItemFactory.createSingleStringItem(Locale.get(50), 6));
                        projectCount.addChild(ItemFactory.createSingleStringItem(Locale.get(221), 6));
                        if (m_task.getType() == Task.TYPE_BACKCHECK) {
                        	projectCount.addChild(ItemFactory.createSingleStringItem(Locale.get(282), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getTodayCount(2), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getResponseCount(2), 6));
                        } else {
                        	projectCount.addChild(ItemFactory.createSingleStringItem(Locale.get(284), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getTodayCount(2), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getResponseCount(2), 6));

                                projectCount.addChild(ItemFactory.createSingleStringItem(Locale.get(288), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getTodayCount(4), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getResponseCount(4), 6));

                                projectCount.addChild(ItemFactory.createSingleStringItem(Locale.get(285), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getTodayCount(3), 6));
                                projectCount.addChild(ItemFactory.createSingleStringItem("" + history.getResponseCount(3), 6));
                        }
                } catch (IOException ioe) {
                	// If the history cannot be read, the grid holds only this message in place of
                	// the counts.
                	projectCount.addChild(ItemFactory.createSingleStringItem("Failed to get survey count"));
                }

                projectInfo.addChild(ItemFactory.createSingleCustomItem(projectCount.getRoot()));

                // Unsent
                String unsentString = Locale.get(227) + " ";
                // The unsent figure is the task's count of responses in any closed state, appended
                // to the label.
                try {
                	unsentString += getClientContext().getClientDevice().getTaskResponseCount(m_task, ResponseQuery.allClosedStatesQuery());
                } catch (IOException ioe) {
                	unsentString = "Error getting unsent response count";
                }

                projectInfo.addChild(ItemFactory.createSingleStringItem(unsentString, 4));

                // The first section has a ribbon and holds the whole project information block as
                // one item.
                SectionBuilder topSection = SectionBuilder.start().addRibbon();
                topSection.addItem(ItemFactory.createSingleCustomItem(projectInfo.getRoot()));
                m_contentContainer.add(topSection.build());

                // Paused Responses
                SectionBuilder puasedResponseSection = SectionBuilder.start().addRibbon();

		try {
			// A query with no states gives an empty list without a device call, so the section
			// below is not built.
			if (query.getResponseStates().length == 0) {
				m_responseList = new ResponseList();
			} else {
				m_responseList = getMicroClientDevice().getTaskResponses(m_task, query);
			}

			// A static counter on MicroClientDevice, read after loading and reset to zero once its
			// notice has been added, so each nonzero count is reported once.
			if (MicroClientDevice.TaskResponsesCorrupted > 0) {
				puasedResponseSection.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem("Corrupted Responses found: " + MicroClientDevice.TaskResponsesCorrupted + " responses").getRoot()));
				MicroClientDevice.TaskResponsesCorrupted = 0;
			}

			// Header, search field and rows are added only for a non-empty list; otherwise
			// m_pausedResponseSection and m_searchItem keep their earlier values.
			if (m_responseList.getNumResponses() > 0) {
				if (m_task.getType() != Task.TYPE_BACKCHECK) {
					// The header shows the count in brackets, for example "… [3]" for three
					// responses; backcheck tasks use a different label.
					puasedResponseSection.addHeader(Locale.get(223) + " [" + m_responseList.getNumResponses() + "]");
				} else {
					puasedResponseSection.addHeader(Locale.get(269) + " [" + m_responseList.getNumResponses() + "]");
				}

                                // The search item fires cmdSearch to this form, which handles it
                                // in commandAction(Command, Item).
                                m_searchItem = ItemFactory.createSearchItem(cmdSearch, this);
                                puasedResponseSection.addItem(m_searchItem);

				initPasuedResponse(puasedResponseSection);
			}
		} catch (IOException ioe) {
		}

                // Extrabuffer to the very bottom
                m_contentContainer.add(ItemFactory.createEmptyBottomBufferItem());

		// Right-click or long-touch menu
		addCommand(cmdCreate);
		// Remove-task appears only when its setting is nonzero; the default of 0 hides it.
		// Remove-all below follows the same rule.
		int showRemoveTask = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY", 0);
		if(showRemoveTask != 0){
                	addCommand(cmdRemoveTask);
		}
                addCommand(cmdSettings);
		int showRemoveAll = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL", 0);
		if(showRemoveAll != 0){
			addCommand(cmdRemoveAll);
		}
		addCommand(cmdBack);
		// Screen commands come here, and row open commands are passed on to this same listener
		// after the selected response is set.
		setCommandListener(this);

                // Updater
                getClientContext().getFormUpdater().bindForm(this);

		// Show body again, top was shown first
		appendCenter(m_contentContainer);
	}

        /**
         * Deletes every item; onShow builds all of them again, which is why the remove-all error
         * path calls onHide and then onShow.
         */
        @Override
        public void onHide()
        {
                deleteAll();
        }

	/**
	 * Clears the row map and selection, picks a comparator from the sort setting, adds one row per
	 * response in sorted order, records each row in the map, then builds the section and adds it
	 * to the body container.
	 */
	private void initPasuedResponse(SectionBuilder builder)
	{
                m_responseHash.clear();
                m_selectedResponse = null;
		String text = "";

		GeneralUtils.Comparator comparator;
                // Setting 2 sorts by display name, 3 by external ID; any other value, including
                // the default 1, sorts by modified time.
                int sortOrder = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER", 1);
                if (sortOrder == 2) {
			comparator = new ResponseNameComparator();
                } else if (sortOrder == 3) {
			comparator = new ResponseExternalIDComparator();
	    	} else {
			comparator = new ResponseModifiedComparator();
		}

		Response response;
        	Enumeration iter = m_responseList.getResponses(comparator);
        	while (iter.hasMoreElements()) {
                	response = (Response)iter.nextElement();

                	// Add new paused response
                	String responseName = formatResponse(response);

                    // Every row starts with a separator and the paused icon on the left; the label
                    // is added in the centre below.
                    SectionItemBuilder itemBuilder = SectionItemBuilder.start()
                            .addLeftSeparator()
                            .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey_paused"));

                    // Skip those that don't match the search criteria (name)
                    if (text == null || text.length() == 0 || responseName.toLowerCase().indexOf(text) >= 0) {
                        // The colour is parsed as hexadecimal text; for example "FF0000" becomes
                        // 16711680 and is used as the label colour.
                        String colour = response.getColour();
                        if (colour != null && colour.length() > 0) {
                            try {
                                int labelColour = Integer.parseInt(colour, 16);
                                itemBuilder = itemBuilder.addCenterItem(ItemFactory.createSingleStringItemWithColor(responseName, labelColour));
                            } catch (NumberFormatException nfe) {
                            }
                        } else {
                            itemBuilder = itemBuilder.addCenterItem(ItemFactory.createSingleStringItem(responseName));
                        }

                        // The row's open command is sent to this form as the item listener, so it
                        // arrives in commandAction(Command, Item) together with this row's root.
                        SectionItem responseItem = itemBuilder
                                .addCommand(cmdOpen, this)
                                .build();
                        builder.addItem(responseItem);
                        // The key is the row's root, the same object commandAction later receives
                        // as the item.
                        m_responseHash.put(responseItem.getRoot(), response);
                    }
	    	}

		// The section is built only after all rows are added, and it is kept so searchResponses
		// can replace its rows.
		m_pausedResponseSection = builder.build();
		m_contentContainer.add(m_pausedResponseSection);
	}

        // This basically removes existing responses and adds in the responses in the search result.
        private void searchResponses(String text)
        {
		// Needs m_pausedResponseSection to exist; it does whenever the search item exists, because
		// both are created in the same branch of onShow.
		m_pausedResponseSection.removeChildren(1, 0, true, true);

		// The old rows are gone, so their map entries and any selection are dropped before the new
		// rows are added.
		m_responseHash.clear();
                m_selectedResponse = null;

                // Matching is a case-insensitive substring test on the display label; for example
                // "  Smi " becomes "smi" and matches "John Smith". A null or empty query keeps
                // every response.
                if (text != null)
			text = text.trim().toLowerCase();

		// Uses the same sort-setting choice as initPasuedResponse, so search results keep the
		// list's order.
		GeneralUtils.Comparator comparator;
		int sortOrder = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER", 1);
		if (sortOrder == 2) {
			comparator = new ResponseNameComparator();
                } else if (sortOrder == 3) {
			comparator = new ResponseExternalIDComparator();
		} else {
			comparator = new ResponseModifiedComparator();
		}

		Response response;
                Enumeration iter  = m_responseList.getResponses(comparator);
                while (iter.hasMoreElements()) {
                	response = (Response)iter.nextElement();

                	// Add new paused response
                	String responseName = formatResponse(response);

                        // Skip those that don't match the search criteria (name)
                        if (text == null || text.length() == 0 || responseName.toLowerCase().indexOf(text) >= 0) {
                                SectionItem responseItem = SectionItemBuilder.start()
                                	.addLeftSeparator()
                                        .addLeftItem(ItemFactory.createSingleImageItemCenter("icon_survey_paused"))
                                        .addCenterItem(ItemFactory.createSingleStringItem(responseName))
                                        .addCommand(cmdOpen, this)
                                        .build();
				// Rows are added straight to the already built section, so the form is repainted
				// once the loop ends.
				m_pausedResponseSection.addChild(responseItem, true);
				if (response.getColour() != null && response.getColour().length() > 0){
					// TODO Form color of item
				}

                                m_responseHash.put(responseItem.getRoot(), response);
			}
		}

		requestRepaint();
        }

	/**
	 * The current task; commandAction reads it for open, create and remove-task.
	 */
	public Task getSelectedTask()
	{
		return m_task;
	}

        public Response getSelectedResponse()
        {
                return m_selectedResponse;
        }

	/**
	 * Returns the response's name if it is non-empty. Otherwise it returns a localized line (with
	 * the modified time for non-backcheck tasks), followed by "\nID: n" when the response ID is
	 * nonzero; for example, an unnamed response with ID 57 gets its date line plus "\nID: 57". The
	 * result serves as the row label, the search text and the key for name sorting.
	 */
	private String formatResponse(Response response)
	{
		String ret;

		if (response.getName().length() > 0) {
			ret = response.getName();
		} else {
			StringBuffer responseDateBuffer = new StringBuffer();
			String time = MicroUtils.formatDateTime(response.getModified());

			if (m_task.getType() != Task.TYPE_BACKCHECK) {
				// Date/Time: Resume paused
				responseDateBuffer.append(Locale.get(4, time));
                        } else {
                                responseDateBuffer.append(Locale.get(220));
			}

			if (response.getResponseID() != 0) {
				responseDateBuffer.append("\n");
				responseDateBuffer.append("ID: ");
				responseDateBuffer.append(response.getResponseID());
			}

			ret = responseDateBuffer.toString();
		}

		return ret;
	}

        /**
         * Shows the menu again and enables the start button if one exists; disableNavigation below
         * does the opposite.
         */
        @Override
        public void enableNavigation()
        {
                MicroUtils.menuVisibility(true);
                if (m_btnStartNewServy != null)
                	m_btnStartNewServy.enable();
        }

        @Override
        public void disableNavigation()
        {
                MicroUtils.menuVisibility(false);
                if (m_btnStartNewServy != null)
			m_btnStartNewServy.disable();
        }

	/**
	 * Handles commands fired by a row or by the search field.
	 */
	@Override
	public void commandAction(Command cmd, Item item)
	{
                if (cmd == cmdOpen) {
                	// Records which response the row stands for before the open is passed on,
                	// because the screen-level handler reads it through getSelectedResponse.
                	m_selectedResponse = (Response)m_responseHash.get(item);
                        // The registered command listener is this form, so this call lands in
                        // commandAction(Command, Displayable), where open is handled.
                        UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmd, (Displayable)this);
                } else if (cmd == cmdSearch) {
                      // The rows are rebuilt while holding the form's paint lock, so painting does
                      // not see the section half-changed; focus then returns to the search item.
                      final Object LOCK = UiAccess.getPaintLock(this);
                          synchronized(LOCK) {
				searchResponses(m_searchItem.getText());
                                UiAccess.focus(this, item);
                           }
                }
        }

        @Override
        public void commandAction(Command c, Displayable d)
	{
                // Each command is matched by identity against the instances created in the latest
                // onShow.
                if (c == cmdShowMenu) {
			AndroidMidlet.showMenu();
		} else if (c == cmdOpen) {
                        Task task = getSelectedTask();
                        // Open is ignored while a background update is running for this task.
                        if (!getClientContext().getBackgroundProjectUpdater().checkIsTaskUpdating(task.getTaskID())) {
                                Response response = getSelectedResponse();
                                getClientContext().getClientEngine().queueEvent(new OpenResponseEvent(task, response));
                        }
		} else if (c == cmdCreate) {
                        // Navigation is disabled before the create event is queued, and is enabled
                        // again here only if the task is updating and no event was queued.
                        disableNavigation();

                        Task task = getSelectedTask();
                        if (!getClientContext().getBackgroundProjectUpdater().checkIsTaskUpdating(task.getTaskID())) {
                                // Show new survey view
                                getClientContext().getClientEngine().queueEvent(new CreateResponseEvent(task, new FormEvent.FormEventListener() {
                                        @Override
                                        public void onFinish() { }
                                }));
                        } else {
                                // Enable menu if survey is updating
                                enableNavigation();
                        }
                } else if (c == cmdRemoveTask) {
			try {
				// Counts responses in every state; the task can be removed only when that count is
				// zero, otherwise a warning is shown.
				int respCnt = getMicroClientDevice().getTaskResponseCount(getSelectedTask(), ResponseQuery.allStatesQuery());
				if(respCnt > 0){
					//Display remove-message if there are some responses. Task can not be deleted
					MicroFormMessage warning = new MicroFormMessage(getClientContext(), Locale.get(242), 2);
                                        getMicroClientGUI().displayMessage(warning, null);
				}else{ //Task can be deleted

                                        // Confirm removing the task
					String[] options = new String[2];
					options[0] = Locale.get(335);
					options[1] = Locale.get(328);

					// Two-option confirmation; only option 0 removes the task, and any other
					// choice does nothing.
					MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(243), options, 1, 2);
					getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {
						@Override
						public void onSelected(int option)
						{
							if (option == 0) {
								// Remove the task in two steps: mark it completed as deleted, then sync
								Task taskToRemove = getSelectedTask();
                                                                // The task is flagged with completion code 6, then
                                                                // stored again, saved, and stripped of its alarms
                                                                // before the sync is queued.
                                                                taskToRemove.setCompleted(6);
                                                                try{
									// removing and saving
									TaskList taskList = getClientContext().getClientDevice().getTasks();
									// Removing and then adding the task replaces the stored entry
									// with this updated object.
									taskList.removeTask(taskToRemove);
									taskList.addTask(taskToRemove);
									getClientContext().getClientDevice().saveTasks(taskList);
                                                                        getClientContext().getAlarmManager().removeTaskAlarms(taskToRemove.getTaskID());

									//Trigger Sync -> in the callback display home
									getClientContext().getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()) {
									@Override
									public void onConnectionError(IOException ex)
									{
										super.onConnectionError(ex);
										getMicroClientGUI().displayHome();
									}
									@Override
									public void onSyncError(Exception ex)
									{
										super.onSyncError(ex);
										getMicroClientGUI().displayHome();
									}
									@Override
									public void onFinish()
									{
										getMicroClientGUI().displayHome();
									}}));
                                                                } catch (Exception e){
                                                                        MicroFormMessage warning = new MicroFormMessage(getClientContext(), "Error removing task. " + e.getMessage(), 1, e);
                                                                        getMicroClientGUI().displayMessage(warning, null);
                                                                }

							}
						}
					});


				}
			} catch (Exception e) {
				MicroFormMessage warning = new MicroFormMessage(getClientContext(), "Error removing task. " + e.getMessage(), 1, e);
                                getMicroClientGUI().displayMessage(warning, null);
			}

                } else if (c == cmdBack) {
                        // Back always returns to the home screen.
                        getMicroClientGUI().displayHome();
		} else if (c == cmdSettings) {
			// Opens the list settings form for this task; those settings decide the query, sort
			// order and menu commands when the list is next shown.
			MicroFormResponseListSettings settings = new MicroFormResponseListSettings(getClientContext(), m_task);
                        getMicroClientGUI().display(settings);
		} else if (c == cmdRemoveAll) {
			String[] options = new String[2];
			options[0] = Locale.get(335);
			options[1] = Locale.get(328);

			// Confirmation dialog for marking all of the task's responses for upload; option 0
			// goes ahead.
			MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(226), options, 1, 2);
			getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {
                        	@Override
                        	public void onSelected(int option)
                        	{
                                	if (option == 0) {
						try {
							// Covers complete, terminated, disqualified and open responses whose
							// sync action is none or upload-and-keep, so responses already set to
							// upload-and-remove are not picked up again.
							ResponseQuery query = new ResponseQuery();
							query.setComplete(true);
							query.setTerminated(true);
							query.setDisqualified(true);
							query.setOpen(true);
							query.setSyncActionNone(true);
							query.setSyncActionUploadAndKeep(true);

							ResponseList completes = getClientContext().getClientDevice().getTaskResponses(m_task, query);
							Response response;
							Enumeration iter = completes.getResponses();
							while (iter.hasMoreElements()) {
								response = (Response)iter.nextElement();

								// Each response is set to upload-and-remove; open ones are also
								// moved to completed before the response is saved.
								response.setClientSyncAction(Response.SYNC_ACTION_UPLOAD_AND_REMOVE);
								if (response.getState() == Response.OPEN) {
									response.setState(Response.COMPLETED);
								}

								getClientContext().getClientDevice().saveResponse(response);

								// Create background actions for uploading response
								BackgroundUploadResponseAction uploadResponseAction = new BackgroundUploadResponseAction(getClientContext(), response.getResponseID(), response.getClientID());
								// When auto-sync is 1, the upload action gets status 1 and is
								// queued at once; in every case it is also added to the sync
								// manager's actions.
								if (getClientContext().getClientDevice().getAutoSync() == 1) {
									uploadResponseAction.setStatus(1);
									getClientContext().getBackgroundSyncManager().queueAction(uploadResponseAction, false);
								}
								getClientContext().getBackgroundSyncManager().addAction(uploadResponseAction);
							}

							// Goes home only after every response has been processed; any
							// exception skips this and shows the error.
							getMicroClientGUI().displayHome();
						} catch (Exception ex) {
							// There was an error deleting responses
							MicroFormMessage error = new MicroFormMessage(getClientContext(), "Failed to delete responses", 1, ex);
							// Closing the error message runs onHide and then onShow, rebuilding
							// the list from the device's current state.
							getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {
								@Override
								public void onClose() {
									onHide();
									onShow();
								}
							});
						}
					}
				}
			});
		}
        }

        /**
         * Event types 3, 4 and 5 carry a task ID as the first parameter and act only when it
         * matches this form's task; types 1 and 2 always act.
         */
        @Override
        public void updateForm(int eventType, Vector params)
	{
                switch (eventType) {
                // Shows the update message and returns home when it is closed.
                case 1:
                	// Show new application alert
                        MicroFormMessage infoUpdateApp = new MicroFormMessage(getClientContext(), "New Application update found. Please update SODA.", 0);
							((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(infoUpdateApp, new MicroClientGUI.MessageListener() {
                                @Override
                                public void onClose()
				{
                                	getClientContext().getClientGUI().displayHome();
				}
                        });
                        break;

                case 2:
                        MicroFormMessage infoSyncCheck = new MicroFormMessage(getClientContext(), Locale.get(123), 0);
                        // The modal ID tags this message as "synccheck"; closing it returns home.
                        infoSyncCheck.setModalID("synccheck");
							((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(infoSyncCheck, new MicroClientGUI.MessageListener() {
                                @Override
                                public void onClose()
                                {
                                	getClientContext().getClientGUI().displayHome();
                                }
			});
			break;

		case 3:
                	// Show generic sync-ing message
			ClientFormUpdater.UpdateParam taskIDParamUpdateStart = (ClientFormUpdater.UpdateParam)params.elementAt(0);
                        if (m_task.getTaskID() == taskIDParamUpdateStart.getIntValue()) {
                        	// Shows a wait message while this task is being updated; type 4 then
                        	// replaces the form.
                        	getClientContext().getClientGUI().displayWaitMessage(Locale.get(289) + "...");
			}
                        break;

		case 4:
			// Reload the form for a new task state
			ClientFormUpdater.UpdateParam taskIDParamUpdateFinish = (ClientFormUpdater.UpdateParam)params.elementAt(0);
			if (m_task.getTaskID() == taskIDParamUpdateFinish.getIntValue()) {
                	        // Shows a new instance of this form for the same task; its constructor
                	        // reloads the task from the device, so the new state is displayed. The
                	        // swap is posted to the Android UI thread with runOnUiThread.
                	        Runnable r = new Runnable() {
	                                @Override
	                                public void run() {
        	                                ((MicroClientGUI)getClientContext().getClientGUI()).display(new MicroFormTaskResponseList(getClientContext(), m_task));
                	                }
                        	};
                        	((Activity)((AndroidMidlet)getClientContext()).getMidletBridge()).runOnUiThread(r);
			}
			break;

		case 5:
			// Show task deleted alert
                        ClientFormUpdater.UpdateParam taskIDParamRemove = (ClientFormUpdater.UpdateParam)params.elementAt(0);
                        // Tells the user this task was removed and returns home when the message
                        // is closed.
                        if (m_task.getTaskID() == taskIDParamRemove.getIntValue()) {
				MicroFormMessage infoRemove = new MicroFormMessage(getClientContext(), Locale.get(122), 0);
				((MicroClientGUI)getClientContext().getClientGUI()).displayMessage(infoRemove, new MicroClientGUI.MessageListener() {
                                	@Override
                                	public void onClose()
                                	{
                                		getClientContext().getClientGUI().displayHome();
                                	}
                        	});
			}
                        break;

		// Any other event type is ignored.
		default:
			break;
		}
	}

	@Override
	public String getFormIdentifier() {
                return IDENTIFIER;
        }

        /**
         * Orders responses by their display label with String.compareTo, which is case-sensitive,
         * so unnamed responses sort by their generated date text. It is an inner class because
         * formatResponse reads m_task.
         */
        private class ResponseNameComparator implements GeneralUtils.Comparator
	{
	        @Override
	        public int compare(Object x, Object y)
		{
			Response resp1 = (Response)x;
			Response resp2 = (Response)y;

            		String name1 = formatResponse(resp1);
            		String name2 = formatResponse(resp2);

	            	return (name1.compareTo(name2));
        	}
	}

	// Orders responses by modified date, clamping the difference to the int range
	static class ResponseModifiedComparator implements GeneralUtils.Comparator{

		@Override
		public int compare(Object x, Object y){
			Response resp1 = (Response)x;
			Response resp2 = (Response)y;

			// The millisecond difference is a long. For example, a gap of 3,000,000,000 ms is
			// clamped to Integer.MAX_VALUE, whereas a plain cast would wrap it to a negative
			// number and reverse the order.
			long diff = resp1.getModified().getTime() - resp2.getModified().getTime();
			return diff > Integer.MAX_VALUE ? Integer.MAX_VALUE : (diff < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int)diff);
		}
	}

	// Orders responses by external ID
		private static class ResponseExternalIDComparator implements GeneralUtils.Comparator{

			@Override
			public int compare(Object x, Object y){
				Response resp1 = (Response)x;
				Response resp2 = (Response)y;

				// External IDs are compared with String.compareTo, so the order is lexicographic
				// and case-sensitive; for example "10" sorts before "9".
				return resp1.getExternalID().compareTo(resp2.getExternalID());
			}
		}
}
