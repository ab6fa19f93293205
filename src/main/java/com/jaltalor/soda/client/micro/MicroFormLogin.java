/*
 * Shows the login screen: a username and a password field, filled from the stored device settings
 * unless an anonymous user has only the demo task, plus a login row. On login it checks
 * connectivity and the typed values, stores credentials that differ, and queues a LoginTestEvent.
 * When that test finishes it clears old project data and alarms if the credentials changed, then
 * queues a SyncEvent whose finish records the credentials as previous and shows home.
 * commandAction disables navigation first, and its branches and listener callbacks turn it back on
 * when their work ends. A forgot-password command opens the password reset page in the Android
 * browser.
 */
package com.jaltalor.soda.client.micro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.events.LoginTestEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;
import com.jaltalor.soda.client.micro.ui.CharacterValidator;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

public class MicroFormLogin extends MicroClientForm implements ItemCommandListener,CommandListener
{
	private Command cmdLogin;
	private Command cmdCancel;
	private Command cmdForgotPassword;
	private TextBoxItem m_txtPassword;
	private TextBoxItem m_txtUsername;
	private Section m_panelLogin;
	/**
	 * Set for each login attempt before the test event is queued, and read later in the test
	 * listener's onFinish to decide whether old data must be cleared.
	 */
	private boolean isChangeLogin = false ;
	
	
	public MicroFormLogin(ClientContext context)
	{
		super(context,StyleSheet.defaultformStyle);

	}
	
	/**
	 * Zero tasks gives false, and two or more give true. A single task gives true only when its ID
	 * differs from the demo task ID, so a list holding just the demo task counts as no real tasks.
	 */
	public boolean hasRealTasks() throws IOException
	{
		boolean hasTasks = false;
		
		TaskList currentTasks = getClientContext().getClientDevice().getTasks();
		if(currentTasks.getNumTasks()==0)
		{
			hasTasks = false;			
		}
		else if(currentTasks.getNumTasks()==1)
		{
			Enumeration iter = currentTasks.getTasks();
			Task t = (Task)iter.nextElement();
			if(t.getTaskID()==getMicroClientDevice().getDemoTaskID())
			{
				//The task is a demo task
				hasTasks = false;				
			}
			else
			{
				hasTasks = true;				
			}
		}
		else
		{
			hasTasks = true;			
		}		
		return hasTasks;
	}

	public void onShow()
	{
		super.onShow();

		
		//Create commands
		cmdLogin = new Command(Locale.get(91),Command.OK,1);
		cmdCancel = new Command(Locale.get(83),Command.BACK,3);
		// The label is a fixed string, unlike the other commands, which take their labels from
		// Locale.
		cmdForgotPassword = new Command("Forgot password",Command.ITEM, 2);

		NavigationBar naviBar = 
			NavigationBarBuilder.start(1)
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(79),0))
			.addLeftItem(NavigationBarItemBuilder.start(0)
					.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
					.addCommand(cmdCancel)
					.build())
					.addLeftSeparator()
					.build();


		appendTop(naviBar);
		
		
		
						
		ContentContainer contentContainer = new ContentContainer();

		try
		{
			String username = getClientContext().getClientDevice().getUsername();
			String password =  getClientContext().getClientDevice().getPassword();
			
			if(getClientContext().getClientDevice().isAnonUser()==true && hasRealTasks()==false)
			{
				//Only the demo task is assigned to an anonymous user, reset the name and password fields
				username = null;
				password = null;				
			}

			// Both fields are capped at 100 characters and filter typed characters through the
			// validators defined at the end of this class.
			m_txtUsername = 				
				TextBoxItemBuilder.start()
				.addText(username)
				.addMaxCharacters(100)
				.addValidator(new UsernameValidator())
				.addHint(Locale.get(80)).build();



			m_txtPassword = TextBoxItemBuilder.start()
			.addText(password)
			.addMaxCharacters(100)
			.addValidator(new PasswordValidator())
			.addHint(Locale.get(77))
			.addProperties(1)
			.build();

			m_panelLogin = 
				SectionBuilder
				.start()
				.addRibbon()
				.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(76)).getRoot()))
				.addItem(
						ItemFactory.createMultipleCustomItem()
						.addChild(m_txtUsername)
						.addChild(m_txtPassword)
				)
				.addItem(SectionItemBuilder.start()
						.addLeftSeparator()
						.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_user"))
						.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(91)))
						.addCommand(cmdLogin)
						.build())
						.build();
			// If reading the device or tasks throws, the panel is never built and m_panelLogin
			// stays null, which enable/disableNavigation and the login command then skip.
			contentContainer.add(m_panelLogin);

		}
		catch(IOException e)
		{
			SODALogger.logError("Unable to read the stored login settings",e);
			m_panelLogin = null;
		}

		// Login is reachable both from the menu and from the login row, and both routes reach
		// commandAction through this listener.
		addCommand(cmdLogin);
		addCommand(cmdCancel);
		addCommand(cmdForgotPassword);
		setCommandListener(this);

		appendCenter(contentContainer);		
	}
	
	

	public void onHide() 
	{
		deleteAll();
	}

	public void commandAction(Command cmd, Item arg1) 
	{
		//Menu is not set as item command listener but we need to stub this method because the implemented super interface requires this method
	}


	public void commandAction(Command cmd, Displayable arg2) 
	{
		// Navigation is turned off before any branch runs, so each branch must turn it back on
		// itself, directly or from its event callbacks.
		disableNavigation();

		// A null panel means building the fields failed in onShow, so there is nothing to submit
		// and navigation is restored at once.
		if(cmd==cmdLogin && m_panelLogin==null)
		{
			enableNavigation();
		}
		else if(cmd==cmdLogin)
		{
			//Verify connectivity
			if(getClientContext().getSyncManager().isOnline()==true)
			{
				// Values are trimmed before validation and before saving, so surrounding spaces
				// never reach the stored settings.
				String username = m_txtUsername.getText().trim();
				String password = m_txtPassword.getText().trim();
				//if user has not specified a username or password show error
				if(username.length()==0 || password.length()==0 ||
						GeneralUtils.isStringURLSafe(username)==false || GeneralUtils.isStringURLSafe(password)==false)
				{
					//Display error and enable navigation again
					MicroFormMessage warning = new MicroFormMessage(getClientContext(),Locale.get(27),2);
					getMicroClientGUI().displayMessage(warning,null);
					enableNavigation();
				}
				else
				{
					try
					{
						//Determine if the user changed the login credentials
						isChangeLogin=false;
						// Missing stored values count as empty, so the first login with any
						// non-empty credentials is always a change.
						String currentUsername = "";
						String currentPassword = "";
						
						if(getClientContext().getClientDevice().getUsername() != null)
						{
							currentUsername = getClientContext().getClientDevice().getUsername();
						}
						
						if(getClientContext().getClientDevice().getPassword() != null)
						{
							currentPassword = getClientContext().getClientDevice().getPassword();
						}	
						
						// The username is compared ignoring case and the password exactly. Stored
						// "Ann" with typed "ann" and the same password counts as no change, so
						// nothing is saved and old data is kept.
						if(currentUsername.equalsIgnoreCase(username)==false||
								currentPassword.equals(password)==false)
						{
							
							//Save user's name and password
							getClientContext().getClientDevice().setUsername(username);
							// The new credentials are saved before the server test so that the
							// test uses them; the error callbacks below revert them if the test
							// fails.
							getClientContext().getClientDevice().setPassword(password);
							isChangeLogin= true;
						}
						
						//Verify username and password
						getClientContext().getClientEngine().queueEvent(
								new LoginTestEvent( new MicroClientGUI.MessageLoginTestListener(getMicroClientGUI())
								{
									public void onLoginError() 
									{
										super.onLoginError();
										// After a rejected login both fields are cleared and the
										// stored credentials are reverted.
										m_txtUsername.setText("");
										m_txtPassword.setText("");

										//Revert to previous user's name and password if exception occurs
										try
										{
											((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
											enableNavigation();
										}
										catch(IOException e)
										{
											SODALogger.logError("Unable to update setting with previous user's name and password",e);
											enableNavigation();
										}
									}
									public void onConnectionError(Exception e)
									{
										super.onConnectionError(e);

										//Revert to previous user's name and password if exception occurs
										try
										{
											((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
											enableNavigation();
										}
										catch(IOException ex)
										{
											SODALogger.logError("Unable to update setting with previous user's name and password",ex);
											enableNavigation();
										}
									}
									public void onSyncError(Exception e)
									{
										super.onSyncError(e);

										//Revert to previous user's name and password if exception occurs
										try
										{
											((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
											enableNavigation();
										}
										catch(IOException ex)
										{
											SODALogger.logError("Unable to update setting with previous user's name and password",ex);
											enableNavigation();
										}
									}

									public void onFinish()
									{
										try
										{
											//If login credentials were changed clean up all old data.
											if(isChangeLogin)
											{
												//Delete all project data of the previous user
												((MicroClientDevice)getClientContext().getClientDevice()).deleteProjectData();												
												// Alarms are stopped, then all are unregistered,
												// then the manager is started again, so no alarm of
												// the previous user remains registered.
												getClientContext().getAlarmManager().stop();
												getClientContext().getAlarmManager().unregisterAllAlarms();
												getClientContext().getAlarmManager().start();
											}
											
											SyncEvent syncEvent = 
												new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()){
													public void onLoginError() 
													{
														super.onLoginError();

														//Revert to previous user's name and password if exception occurs
														try
														{
															((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
															enableNavigation();
														}
														catch(IOException e)
														{
															SODALogger.logError("Unable to update setting with previous user's name and password",e);
															enableNavigation();
														}
													}
													// Connection and sync errors in the follow-up sync
													// only restore navigation and do not revert
													// credentials, because the login test has already
													// passed by then.
													public void onConnectionError(IOException e)
													{
														super.onConnectionError(e);
														enableNavigation();
													}
													public void onSyncError(Exception e)
													{
														super.onSyncError(e);
														enableNavigation();
													}

													public void onFinish()
													{
														//Update last user's name and password
														((MicroClientDevice)getClientContext().getClientDevice()).updatePreviousUsernameAndPassword();
														getMicroClientGUI().displayHome();
														enableNavigation();

													}
												},1);

											// The sync event is marked to clear messages.
											syncEvent.setClearMessages(true);

											//Queue event
											getClientContext().getClientEngine().queueEvent(syncEvent);
										}
										catch(IOException e)
										{
											SODALogger.logError("Failed to cleanup start after user login",e);
											enableNavigation();
										}
									}
								}
								)
						);
					}
					catch(IOException e)
					{
						enableNavigation();
					}
				}
			}
			else
			{
				// When offline, nothing is saved or queued; an error is shown asynchronously
				// instead.
				getMicroClientGUI().displayErrorMessageModallyAsync(getClientContext().getClientGUI().getNoConnectionErrorMessage());
				enableNavigation();
			}
		}
		else if(cmd==cmdCancel)
		{
			getMicroClientGUI().displayHome();
			enableNavigation();
		}
		else if(cmd==cmdForgotPassword)
		{
			// A missing username becomes empty. It is appended to the reset URL as typed, and the
			// page is opened through the Activity that backs the midlet bridge.
			String username = getClientContext().getClientDevice().getUsername();
			if(username==null)
			{
				username="";
			}
			
			Uri uriUrl = 
				Uri.parse(	getClientContext().getClientDevice().getServiceURL() + 
				"/SODA/password_reset_request.jsf?u="+username);
			
			Intent launchBrowser = 
				new Intent(Intent.ACTION_VIEW,uriUrl);
			
			((Activity)AndroidMidlet.getMidlet().getMidletBridge()).startActivity(launchBrowser);
			enableNavigation();
		}
	}

	/**
	 * The form keeps no state: getState returns null and setState ignores its input.
	 */
	public byte[] getState()
	{
		return null;
	}

	public void setState(byte[] arg0) 
	{
	}

	/**
	 * Returns the cancel command instead of acting, so a caller can route dismissal through
	 * commandAction.
	 */
	public Command dismiss() 
	{			
		return cmdCancel;
	}

	public void enableNavigation()
	{
		MicroUtils.menuVisibility(true);
		// The panel may be null when onShow failed, so only the menu is toggled then.
		if(m_panelLogin!=null)
			m_panelLogin.enable();
	}

	public void disableNavigation()
	{
		MicroUtils.menuVisibility(false);
		if(m_panelLogin!=null)
			m_panelLogin.disable();
	}




	private static class PasswordValidator implements CharacterValidator
	{

		/**
		 * The range '!' to '~' also excludes space and every non-ASCII character; for example,
		 * both ' ' and 'é' are refused.
		 */
		public boolean validateCharacter(char insertChar, int pos, String text) 
		{
			//Accept printable ASCII characters only
			return (insertChar >= '!' && insertChar <='~');				
		}		
	}

	private static class UsernameValidator implements CharacterValidator
	{

		public boolean validateCharacter(char insertChar, int pos, String text) 
		{
			//Accept printable ASCII characters only
			return (insertChar >= '!' && insertChar <='~');				
		}		
	}
}
