/*
 * Reads a launch request and turns it into one action: a sync (by survey code or login), opening a
 * project's survey, or quitting. The request is either a custom-scheme browser URI whose path
 * segments carry key=value pairs, or the extras of the launching Intent. The constructor parses it
 * into instance and static fields. processAction then queues engine events whose listener
 * callbacks chain into the next step, such as login, then sync, then survey start. Static preload
 * lists and a shared outgoing Intent let other code preload values into a response and pack form
 * and variable data, which quitRemoteApp sends back before finishing.
 */
package com.jaltalor.soda.client.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.events.CreateResponseEvent;
import com.jaltalor.soda.client.events.FormEvent;
import com.jaltalor.soda.client.events.LoginTestEvent;
import com.jaltalor.soda.client.events.OpenResponseEvent;
import com.jaltalor.soda.client.events.SurveyCodeEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class AndroidRemoteLaunchManager {

	private final static String PUT_EXTRA_SYNC = "sync";
	private final static String PUT_EXTRA_USERNAME = "username";
	private final static String PUT_EXTRA_PASSWORD = "password";
	private final static String PUT_EXTRA_SURVEYCODE = "code";
	private final static String PUT_EXTRA_PROJECT_ID = "projectID";
	private final static String PUT_EXTRA_VARIABLES = "variables";
	private final static String PUT_EXTRA_RESUME = "resume";

	/**
	 * Extras whose keys start with these prefixes are collected by the constructor as preload
	 * entries; the text after the first dot names the target.
	 */
	private final static String PUT_EXTRA_PRELOAD_VAR = "Variable.";
	private final static String PUT_EXTRA_PRELOAD_RESPONSE = "Response.";

	private final static String PUT_EXTRA_RESUME_RESPONSE_ID = "resume_responseID";
	private final static String PUT_EXTRA_RESUME_EXTERNAL_ID = "resume_externalID";

	private final static String PUT_EXTRA_NEW_SURVEY = "newsurvey";
	private final static String PUT_EXTRA_UPLOAD_ON_PAUSE = "uploadOnPause";
	private final static String PUT_EXTRA_SET_EXTERNAL_ID = "externalID";

	/**
	 * Prefixes for keys written into the outgoing Intent, so variable Q1 goes back as
	 * "Variable.Q1" and the response ID as "Response.ID".
	 */
	private final static String GET_EXTRA_VARIABLE = "Variable.";
	private final static String GET_EXTRA_RESPONSE = "Response.";

	private final static String GET_EXTRA_CURRENT_FORM = "currentform";

	/**
	 * A data URI counts as a browser launch only when both its scheme and host match these,
	 * compared case-insensitively.
	 */
	private final static String URI_SCHEME = "confirmitsodaapp";
	private final static String URI_HOST = "remote.launch";

	private AndroidMidlet midlet;
	/**
	 * Static fields are shared by all instances and by the static pack and preload methods; each
	 * constructor call replaces the outgoing Intent and, when extras exist, these settings and the
	 * preload lists.
	 */
	private static boolean isRemoteSync = false;

	private static Intent dataToSend;

	private static boolean isUploadOnPause = false;

	private static String predefinedExternalID = null;

	private static List variablesToPreload;
	private static List responseToPreload;

	private Bundle androidExtras;
	private static boolean isRemoteLaunchFromBrowser = false;

	/**
	 * Holds one variable preload entry parsed from text such as "Age.3", giving Definition "Age"
	 * and Index 3. Without a dot, the whole text is parsed as the index, which fails for "Age", so
	 * Index stays 1.
	 */
	private class PreloadExtra {
		private String Definition;
		private int Index;
		private String Value;

		private PreloadExtra(String extraString, String value) {
			Definition = "";
			Index = 1;
			Value = "";
			if (extraString.indexOf('.') > 0) {
				Definition = extraString.substring(0, extraString.indexOf('.'));
			}
			else {
				Definition = extraString;
			}
			// An unparsable suffix is swallowed so the default index 1 is kept.
			try {
				Index = Integer.parseInt(extraString.substring(extraString
						.indexOf('.') + 1));
			} catch (NumberFormatException ex) {
			}

			Value = value;
		}
	}

	/**
	 * Holds one response property preload; PreloadResponseProps applies only the names ExternalID,
	 * Name and Comment.
	 */
	private class PreloadResponseExtra {
		private String Definition;
		private String Value;

		private PreloadResponseExtra(String extraString, String value) {
			Definition = "";
			Value = "";
			Definition = extraString;
			Value = value;
		}
	}

	/**
	 * Names of the variables to send back, taken from the "variables" string array extra; when
	 * absent it is null and packVariables writes nothing.
	 */
	private static String[] variablesToSend;

	private String username = null;
	private String password = null;
	private String surveyCode = null;
	/**
	 * -1 means no project was requested; processAction and queueSync start a survey only when this
	 * is above zero.
	 */
	private int remoteProjectID = -1;
	private boolean isProcessCompleted = false;
	private boolean isLoginUsed = false;

	/**
	 * Has to run before processAction and the static pack and preload methods, because it creates
	 * the outgoing Intent and fills the settings they read.
	 */
	public AndroidRemoteLaunchManager(AndroidMidlet clientContext) {
		dataToSend = new Intent();

		midlet = clientContext;
		Uri androidData = midlet._getMidletBridge().getIntent().getData();

		if (androidData != null) {
			String scheme = androidData.getScheme();
			String host = androidData.getHost();

			if (scheme != null && host != null
					&& scheme.equalsIgnoreCase(URI_SCHEME)
					&& host.equalsIgnoreCase(URI_HOST)) {
				// Each path segment is one key=value pair, e.g. ".../code=AB12/projectID=7" gives
				// code "AB12" and project 7; segments with no '=' or a leading '=' are skipped.
				List<String> params = androidData.getPathSegments();
				Bundle extraFromBrowser = new Bundle();

				for (int i = 0; i < params.size(); i++) {
					String param = params.get(i);
					int index = param.indexOf('=');

					if (index > 0 && index < param.length()) {
						String tag = param.substring(0, index);
						String value = param.substring(index + 1);

						if (tag.equalsIgnoreCase(PUT_EXTRA_SURVEYCODE)) {
							extraFromBrowser.putString(tag, value);
						}
						else if (tag.equalsIgnoreCase(PUT_EXTRA_PROJECT_ID)) {
							// A numeric project ID from the browser always marks a new survey; a
							// non-numeric one is dropped, leaving the project ID at -1.
							try {
								int projectID = Integer.parseInt(value);
								extraFromBrowser.putInt(tag, projectID);
								extraFromBrowser.putBoolean(PUT_EXTRA_NEW_SURVEY, true);
							} catch (NumberFormatException e) {
							} // do nothing
						}
						else if (tag.equalsIgnoreCase(PUT_EXTRA_SET_EXTERNAL_ID)) {
							extraFromBrowser.putString(PUT_EXTRA_SET_EXTERNAL_ID, value);
						}
					}
				}

				// Resuming is cleared here, and the bundle read below never holds the resume key
				// on this path, so it stays false.
				AndroidRemoteProperties.getInstance().IsLaunchedRemotely = true;
				AndroidRemoteProperties.getInstance().IsResuming = false;

				isRemoteLaunchFromBrowser = true;
				androidExtras = extraFromBrowser;
			}
			else {
				// A data URI with any other scheme or host falls back to the Intent extras, as
				// does a launch with no data.
				androidExtras = midlet._getMidletBridge().getIntent().getExtras();
			}
		}
		else {
			androidExtras = midlet._getMidletBridge().getIntent().getExtras();
		}

		// With no extras, every setting keeps its default and the preload lists are not created.
		if (androidExtras != null) {
			isRemoteSync = androidExtras.getBoolean(PUT_EXTRA_SYNC, false);
			remoteProjectID = androidExtras.getInt(PUT_EXTRA_PROJECT_ID, -1);
			variablesToSend = androidExtras.getStringArray(PUT_EXTRA_VARIABLES);
			username = androidExtras.getString(PUT_EXTRA_USERNAME);
			password = androidExtras.getString(PUT_EXTRA_PASSWORD);
			surveyCode = androidExtras.getString(PUT_EXTRA_SURVEYCODE);
			AndroidRemoteProperties.getInstance().IsResuming = androidExtras.getBoolean(PUT_EXTRA_RESUME, false);
			isUploadOnPause = androidExtras.getBoolean(PUT_EXTRA_UPLOAD_ON_PAUSE, false);
			predefinedExternalID = androidExtras.getString(PUT_EXTRA_SET_EXTERNAL_ID);

			variablesToPreload = new ArrayList();
			responseToPreload = new ArrayList();
			// Scans every extra key: "Variable.Age.3" becomes a variable entry built from "Age.3",
			// and "Response.Name" a response entry named "Name". Values are read with getString,
			// so an extra of another type yields null.
			Iterator preloadIter = androidExtras.keySet().iterator();
			while (preloadIter.hasNext()) {

				String preloadVarDef = (String) preloadIter.next();
				if (preloadVarDef.startsWith(PUT_EXTRA_PRELOAD_VAR)) {
					String def = preloadVarDef.substring(preloadVarDef.indexOf('.') + 1);
					String value = androidExtras.getString(preloadVarDef);
					variablesToPreload.add(new PreloadExtra(def, value));
				}
				else if (preloadVarDef.startsWith(PUT_EXTRA_PRELOAD_RESPONSE)) {
					String def = preloadVarDef.substring(preloadVarDef.indexOf('.') + 1);
					String value = androidExtras.getString(preloadVarDef);
					responseToPreload.add(new PreloadResponseExtra(def, value));
				}
			}
		}
	}

	public static boolean isUploadOnPause() { return isUploadOnPause; }

	public static String getPredefinedExternalID() { return predefinedExternalID; }

	/**
	 * Runs at most once per instance. Sync takes precedence over starting a survey, because
	 * queueSync starts the survey after a successful sync when a project ID was given; with no
	 * sync flag, code or project the app quits at once.
	 */
	public void processAction() {
		if (isProcessCompleted)
			return;

		AndroidRemoteProperties.getInstance().IsPreloadReady = true;

		// check which action (login, select project, resume project) should be
		// done
		if (isRemoteSync || (surveyCode != null && surveyCode.length() > 0)) {
			doSync();
		}
		else if (remoteProjectID > 0) {
			doStartSurvey();
		}
		else {
			quitRemoteApp(midlet);
		}

		isProcessCompleted = true;
	}

	/**
	 * Takes one of three routes: a survey code goes through SurveyCodeEvent; otherwise valid
	 * credentials are stored and tested with LoginTestEvent; otherwise a plain sync is queued.
	 * When offline, only an error message is shown, and closing it quits.
	 */
	private void doSync() {
		isLoginUsed = false;
		if (midlet.getSyncManager().isOnline()) {
			
			if (surveyCode != null) {
				
				// The trimmed code must be non-empty and URL-safe, so "   " shows an error instead
				// of being sent.
				String code = surveyCode.trim();
				
				if (code.length() == 0 || (!GeneralUtils.isStringURLSafe(code))) {
					MicroFormMessage error = new MicroFormMessage(midlet, Locale
							.get(33), 1);
					((MicroClientGUI) midlet.getClientGUI()).displayMessage(error,
							new MicroClientGUI.MessageListener() {
								public void onClose() {
									quitRemoteApp(midlet);
								}
							});
				} else
				midlet.getClientEngine().queueEvent(
						new SurveyCodeEvent(
								code, 
								false, 
								new MicroClientGUI.MessageSurveyCodeListener ((MicroClientGUI) midlet.getClientGUI()) {
									// Success needs no extra step here; each failure callback
									// below lets the base listener react first and then quits.
									public void onTaskCreated(int taskID) { } // do nothing
									public void onFinish() { } // do nothing
									
									public void onOverQuota() {
										super.onOverQuota();
										quitRemoteApp(midlet);
									}
									
									public void onDoesNotExist() {
										super.onDoesNotExist();
										quitRemoteApp(midlet);
									}
									
									public void onExpired() {
										super.onExpired();
										quitRemoteApp(midlet);
									}
									
									public void onLoginError() {
										super.onLoginError();
										quitRemoteApp(midlet);
									}

									public void onConnectionError(IOException ex) {
										super.onConnectionError(ex);
										quitRemoteApp(midlet);
									}
									
									public void onSyncError(Exception ex) {
										super.onSyncError(ex);
										quitRemoteApp(midlet);
									}
						}));
			}
			
			else if (username != null && password != null
					&& username.length() > 0 && password.length() > 0 && GeneralUtils.isStringURLSafe(username) && GeneralUtils.isStringURLSafe(password)) {
				// Credentials are used only when both are non-empty and URL-safe; otherwise
				// control falls through to the plain sync check below.
				try {
					midlet.getClientDevice().setUsername(
							username);
					midlet.getClientDevice().setPassword(
							password);			
					
					midlet.getClientEngine().queueEvent(
							new LoginTestEvent(new MicroClientGUI.MessageLoginTestListener(
									(MicroClientGUI) midlet.getClientGUI()) {
								public void onConnectionError(Exception ex) {
									super.onConnectionError(ex);
									quitRemoteApp(midlet);
								}
								
								public void onLoginError() {
									super.onLoginError();
									quitRemoteApp(midlet);
								}
								
								// After a successful login, stored project data is deleted and all
								// alarms are cleared and restarted before the sync is queued; any
								// failure here shows a message and quits instead.
								public void onFinish() {
									isLoginUsed = true;

									try {
										((MicroClientDevice) midlet.getClientDevice()).deleteProjectData();
										midlet.getAlarmManager().stop();
										midlet.getAlarmManager().unregisterAllAlarms();
										midlet.getAlarmManager().start();
										queueSync();
									} catch (Exception ex) {
										MicroFormMessage error = new MicroFormMessage(
												midlet, "Error reset project data. Reason: " + ex.getMessage(),
												1);
										((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
											public void onClose() {
												quitRemoteApp(midlet);
											}
										});
									}
								}

							}));
					// Set as soon as the login test is queued, not when it finishes, so the check
					// below does not queue a second sync; the listener's onFinish queues its own.
					isLoginUsed = true;
				} catch (Exception ex) {
					MicroFormMessage error = new MicroFormMessage(
							midlet, "Error setting username and password. Reason: " + ex.getMessage(),
							1);
					((MicroClientGUI) midlet.getClientGUI()).displayMessage(
							error,
							new MicroClientGUI.MessageListener() {
								public void onClose() {
									quitRemoteApp(midlet);
								}
							});
				}
			}
			
			// Reached with neither a survey code nor a login; a survey code that was blank after
			// trimming still skips this plain sync, because its length is checked untrimmed here.
			if (!isLoginUsed) {
				if ((surveyCode == null) || (surveyCode != null && surveyCode.length() == 0))
					queueSync();				
			}
		} else {
			MicroFormMessage error = new MicroFormMessage(midlet, Locale
					.get(25), 1);
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error,
					new MicroClientGUI.MessageListener() {
						public void onClose() {
							quitRemoteApp(midlet);
						}
					});
		}
	}

	/**
	 * A successful sync continues to the survey start when a project ID was given and otherwise
	 * quits; both error callbacks quit after the base listener reacts.
	 */
	private void queueSync() {
		midlet.getClientEngine().queueEvent(
				new SyncEvent(new MicroClientGUI.MessageSyncListener(
						(MicroClientGUI) midlet.getClientGUI()) {
					public void onConnectionError(IOException ex) {
						super.onConnectionError(ex);
						quitRemoteApp(midlet);
					}

					public void onSyncError(Exception ex) {
						super.onSyncError(ex);
						quitRemoteApp(midlet);
					}

					public void onFinish() {
						if (remoteProjectID > 0)
							doStartSurvey();
						else
							quitRemoteApp(midlet);
					}
				}));
	}

	/**
	 * Finds the task for remoteProjectID, then either creates a new response when the newsurvey
	 * flag is set (by a numeric browser projectID or by the launching Intent) or opens an existing
	 * response. Every miss shows a message, and closing it quits.
	 */
	private void doStartSurvey() {
		Task selectedTask = getSelectedTask();
		if (selectedTask != null) {
			boolean isNewSurvey = androidExtras.getBoolean(PUT_EXTRA_NEW_SURVEY, false);
			if (isNewSurvey) {
				midlet.getClientEngine().queueEvent(
						new CreateResponseEvent(selectedTask,
								new FormEvent.FormEventListener() {
							public void onFinish() { }
						}));
			} else {
				// The response ID takes priority, and the external ID is used only when no
				// positive ID was given. For example, ID 42 looks for a response whose ID renders
				// as "42".
				int responseID = androidExtras.getInt(PUT_EXTRA_RESUME_RESPONSE_ID,-1);
				String externalID = androidExtras.getString(PUT_EXTRA_RESUME_EXTERNAL_ID);
				if (externalID == null)
					externalID = "";

				Response selectedResponse = null;
				if (responseID > 0) {
					selectedResponse = getSelectedResponse("" + responseID, false);
				} else if (externalID.length() > 0) {
					selectedResponse = getSelectedResponse(externalID, true);
				}
				if (selectedResponse != null) {
					midlet.getClientEngine().queueEvent(
							new OpenResponseEvent(selectedTask,
									selectedResponse));
				} else {
					// When neither identifier was given, the message reads "Cannot find Response -
					// -1".
					String id = externalID.length() > 0 ? externalID : "" + responseID;
					MicroFormMessage error = new MicroFormMessage(midlet, "Cannot find Response - " + id, 1);
					((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
						public void onClose() {
							quitRemoteApp(midlet);
						}
					});
				}
			}
		} else {
			MicroFormMessage error = new MicroFormMessage(midlet, Locale
					.get(218)
					+ " - " + remoteProjectID, 1);
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error,
					new MicroClientGUI.MessageListener() {
						public void onClose() {
							quitRemoteApp(midlet);
						}
					});
		}
	}

	/**
	 * Returns the first task whose project ID equals remoteProjectID. It returns null when none
	 * matches or reading the tasks fails, and in the failure case it also shows an error message
	 * here.
	 */
	private Task getSelectedTask() {
		try {
			TaskList tasks = midlet.getClientDevice().getTasks();

			for (Enumeration taskIter = tasks.getTasks(); taskIter.hasMoreElements();) {
				Task task = (Task) taskIter.nextElement();
				if (task.getProject().getProjectID() == remoteProjectID)
					return task;
			}
		} catch (Exception ex) {
			MicroFormMessage error = new MicroFormMessage(
					midlet, "Error finding project. Reason: " + ex.getMessage(),
					1);
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error,
					new MicroClientGUI.MessageListener() {
						public void onClose() {
							quitRemoteApp(midlet);
						}
					});
		}

		return null;
	}

	/**
	 * Searches responses in every state; isExternal selects comparison by external ID, otherwise
	 * the numeric ID is compared as text. Returns null when nothing matches or loading fails.
	 */
	private Response getSelectedResponse(String id, boolean isExternal) {
		try {
			ResponseList responses = midlet.getClientDevice().getResponses(
					ResponseQuery.allStatesQuery());

			for (Enumeration responseIter = responses.getResponses(); responseIter
			.hasMoreElements();) {
				Response response = (Response) responseIter.nextElement();
				if (!isExternal ? ("" + response.getResponseID()).equals(id) : response.getExternalID().equals(id))
					return response;
			}
		} catch (Exception ex) {
			MicroFormMessage error = new MicroFormMessage(midlet, "Error finding response. Reason: " + ex.getMessage(), 1);
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error,
					new MicroClientGUI.MessageListener() {
						public void onClose() {
							quitRemoteApp(midlet);
						}
					});
		}

		return null;
	}

	/**
	 * Stores the alias under "currentform" in the outgoing Intent, replacing any earlier value.
	 */
	public static void packCurrentForm(String alias) {
		dataToSend
		.putExtra(GET_EXTRA_CURRENT_FORM, alias);
	}

	/**
	 * For a requested name such as "Q1.2", the value of Q1 at index 2 is sent as "Variable.Q1.2";
	 * a plain "Q1" reads index 1 and is sent as "Variable.Q1", keeping the caller's key form. An
	 * IOException for one name is logged and the rest are still packed.
	 */
	public static void packVariables(VariableDefinitions variableDefs,
			Variables variables) {
		if (variablesToSend != null) {
			for (int i = 0; i < variablesToSend.length; i++) {
				try {
					String name;
					String indexString = "";
					String tempVariableToSend = variablesToSend[i];
					int indexChracterPos = tempVariableToSend.indexOf('.');

					if (indexChracterPos < 0) {
						name = tempVariableToSend;
					} else {
						name = tempVariableToSend.substring(0, indexChracterPos);
						indexString = tempVariableToSend.substring(indexChracterPos + 1);
					}

					int index = 1;
					if (indexString.length() > 0)
						index = Integer.parseInt(indexString);

					VariableDefinition varDef = variableDefs
					.getVariableDefinition(name);
					Variable var = variables.getVariable(varDef, index);
					
					if (indexString.length() > 0) {
						dataToSend.putExtra(GET_EXTRA_VARIABLE + name + "." + index,
								var.asString());
					}
					else {
						dataToSend.putExtra(GET_EXTRA_VARIABLE	+ name,
								var.asString());
					}
				} catch (IOException ex) {
					SODALogger.logError(
							"Failed to pack variables for remote launch", ex);
				}
			}
		}
	}

	/**
	 * Writes fixed response properties as text under "Response." keys; string concatenation turns
	 * a null external ID, name or comment into "null", while a null received time becomes an empty
	 * string.
	 */
	public static void packResponseVariables(Response response) {
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "ID", "" + response.getResponseID());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "ExternalID", "" + response.getExternalID());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Revision", "" + response.getProjectRevision());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Name", "" + response.getName());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Comment", "" + response.getComment());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "State", GeneralUtils.getResponseStateLabelUnknown(response.getState()));
		// Mode defaults to 1; a backcheck task reports the response's own mode, and task type 600
		// is reported as mode 2.
		int mode = 1;
		if (response.getTaskType() == Task.TYPE_BACKCHECK) {
			mode = response.getMode();
		} else if (response.getTaskType() == 600) {
			mode = 2;
		}
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Mode", GeneralUtils.getResponseModeLabel(mode));
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Elapsed", "" + response.getElapsed());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Created", response.getCreated().toString());
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Modified", response.getModified().toString());
		String received = "";
		if (response.getRecieved() != null)
			received = response.getRecieved().toString();
		dataToSend.putExtra(GET_EXTRA_RESPONSE	+ "Received", received);
	}

	/**
	 * Applies response preloads by name and ignores entries with any other name; it iterates the
	 * list the constructor builds.
	 */
	public static void PreloadResponseProps(Response response) {
		Iterator preloadIter = responseToPreload.iterator();

		while (preloadIter.hasNext()) {
			PreloadResponseExtra extra = (PreloadResponseExtra) preloadIter.next();
			if (extra.Definition.equals("ExternalID"))
				response.setExternalID(extra.Value);
			else if (extra.Definition.equals("Name"))
				response.setName(extra.Value);
			else if (extra.Definition.equals("Comment"))
				response.setComment(extra.Value);
		}
	}

	/**
	 * For each preload entry, looks up the definition and the variable at its index. Types 1 and 4
	 * take an integer and type 2 takes the raw text, each followed by setMissing(0). The variable
	 * is written back even when no case matched or parsing failed; any exception skips only that
	 * entry after logging.
	 */
	public static void PreloadVariables(VariableDefinitions variableDefs, Variables variables) {
		Iterator preloadIter = variablesToPreload.iterator();

		while (preloadIter.hasNext()) {
			try {
				PreloadExtra extra = (PreloadExtra) preloadIter.next();

				VariableDefinition varDef = variableDefs.getVariableDefinition(extra.Definition);
				Variable var = variables.getVariable(varDef, extra.Index);
				switch (varDef.getType()) {
				case 1:
				case 4:
					try {
						var.setValue(Integer.parseInt(extra.Value));
						var.setMissing(0);
					}
					catch (NumberFormatException ex) { SODALogger.logError("Failed to preload numeric variables when remote launch", ex); }
					break;
				case 2:
					var.setValue(extra.Value);
					var.setMissing(0);
					break;
				}

				variables.setVariable(var);
			}
			catch(Exception ex) { SODALogger.logError("Failed to preload variables when remote launch", ex); }
		}
	}

	/**
	 * Returns the shared Intent filled by the pack methods, which quitRemoteApp also sends.
	 */
	public static Intent getIntentToSend() {
		return dataToSend;
	}

	// this method will be used to quit abnormally. normally we should use activity.finish to "quit".
	public static void quitImmediately() {
		// Finishes all remote activities before killing this process by its own PID.
		AndroidRemoteActivity.FinishAll();
		java.lang.System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
		java.lang.System.gc();
	}

	/**
	 * The IsQuitting guard means the many failure callbacks that call this send the result only
	 * once. It starts AndroidRemoteActivity with the outgoing Intent in a new task, clearing
	 * activities above it, and then finishes the bridge activity.
	 */
	public static void quitRemoteApp(AndroidMidlet midletParam) {
		if (AndroidRemoteProperties.getInstance().IsQuitting == false) {
			AndroidRemoteProperties.getInstance().IsQuitting = true;
			dataToSend.setClass(midletParam._getMidletBridge(), AndroidRemoteActivity.class);
			dataToSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dataToSend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			midletParam._getMidletBridge().startActivity(dataToSend);
			midletParam._getMidletBridge().finish();
		}
	}
}
