/*
 * Builds the settings screen afresh each time it is shown: a navigation bar with a back arrow,
 * then sections for communication toggles, device settings and app information, which are left out
 * entirely when the device is locked. Commands fired from section items are forwarded to the
 * form's registered command listener, which onShow sets to this form, so item and menu commands
 * all land in commandAction(Command, Displayable). That method disables navigation first, then
 * opens another form, flips a stored device flag and mirrors it in its check box, or runs
 * confirmation dialogs before queueing a background reset. Most branches call enableNavigation
 * once their work or dialog is done.
 */
package com.jaltalor.soda.client.micro;

import android.content.Intent;
import android.net.Uri;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.backgroundsync.BackgroundResetAction;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleStringItem;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItem;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionCheckBoxItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.common.GeneralUtils;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormSettings extends MicroClientForm implements ItemCommandListener, CommandListener
{
	/**
	 * Back-type command shared by the form menu and the navigation bar's back arrow, so both
	 * routes reach the same branch in commandAction.
	 */
	private Command cmdOk; 

	/**
	 * Every command field is recreated on each onShow, and commandAction compares commands by
	 * reference, so only the instances from the latest onShow match.
	 */
	private Command cmdServer;
	private Command cmdDeviceLabel;
	private Command cmdLocales;
	private Command cmdPurge;
	private Command cmdChangeProxyPassword;
	private Command cmdViewTerms;
	private Command cmdPrivacyPolicy;
	private Command cmdAutoUpload;
	private Command cmdCellularData;
	private Command cmdSyncLog;

	/**
	 * Kept so the toggle branches can update the shown check state after the device flag has been
	 * written.
	 */
	private SectionCheckBoxItem m_cbxAutoUpload;
	private SectionCheckBoxItem m_cbxCellularData;

	/**
	 * Kept as fields so enableNavigation and disableNavigation can switch all three sections
	 * together; they stay null until onShow runs on an unlocked device.
	 */
	private Section m_panelInfo;
	private Section m_panelSetting;
	private Section m_panelCommuncation;


	private NavigationBarItem m_btnBack;

	public MicroFormSettings(ClientContext clientContext)
	{
		super(clientContext, StyleSheet.defaultformStyle);
	}
	

    // Called as the form is about to be shown
    public void onShow()
    {
        super.onShow();
        
        // Clears items from an earlier showing; onShow also runs again when the language picker
        // closes, and without this the content would be appended twice.
        deleteAll();
        
        cmdOk = new Command(Locale.get(82), Command.BACK, 1);

        cmdLocales = new Command(Locale.get(90), Command.ITEM, 1);
        cmdSyncLog = new Command(Locale.get(259), Command.ITEM, 1);
        cmdServer = new Command(Locale.get(260), Command.ITEM, 1);
        cmdDeviceLabel = new Command(Locale.get(249), Command.ITEM, 1);
        cmdAutoUpload = new Command(Locale.get(245), Command.ITEM, 1);
        cmdCellularData = new Command(Locale.get(246), Command.ITEM, 1);
        cmdPurge = new Command(Locale.get(257), Command.ITEM, 1);
        cmdChangeProxyPassword = new Command(Locale.get(78), Command.ITEM, 3);
        cmdViewTerms = new Command(Locale.get(72), Command.SCREEN, 1);
        cmdPrivacyPolicy = new Command(Locale.get(256), Command.SCREEN, 1);

        
        // Only cmdOk goes into the form menu; the other commands are reached through the section
        // items they are attached to.
        addCommand(cmdOk);

        m_btnBack = NavigationBarItemBuilder
		.start(0)
		.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
		.addCommand(cmdOk)
		.build();

		
		NavigationBar naviBar = NavigationBarBuilder.start(1)
		.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(261), 0))
		.addLeftItem(m_btnBack)
		.addLeftSeparator()
		.build();

		appendTop(naviBar);
		

        ContentContainer contentContainer = new ContentContainer();			

		// On a locked device no sections are built, so the panel and check-box fields stay unset;
		// enableNavigation dereferences them, while disableNavigation skips them when unset, so
		// any command fired on a locked device reaches those methods with null panels.
		if(!getMicroClientDevice().isLocked()) 
		{

			// The initial check state is read from the stored device flag, so a rebuilt screen
			// reflects the saved setting.
			m_cbxAutoUpload = ItemFactory.createSectionCheckBoxItem(Locale.get(245)
					,getClientContext().getClientDevice().isAutoSync()
					, cmdAutoUpload);
			m_cbxCellularData = ItemFactory.createSectionCheckBoxItem(Locale.get(246)
					,getClientContext().getClientDevice().isCellularData()
					, cmdCellularData);

			m_panelCommuncation = SectionBuilder.start()
									.addRibbon()
									.addItem(m_cbxAutoUpload)
									.addItem(m_cbxCellularData)
									.addItem(SectionItemBuilder.start(1)
											.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
											.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(260)))
											.addCommand(cmdServer).build())
									.addItem(SectionItemBuilder.start(1)
											.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
											.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(258)))
											.addCommand(cmdSyncLog).build())
									.build();	
			
			contentContainer.add(m_panelCommuncation);
			
			// The device label shown on the right is read once here, when the section is built.
			m_panelSetting = SectionBuilder.start()
			.addRibbon()
			.addItem(SectionItemBuilder.start(2)
					.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(249)))
					.addRightItem(ItemFactory.createSingleStringItem(getClientContext().getClientDevice().getDeviceLabel(), 3))
					.addCommand(cmdDeviceLabel).build())
			.addItem(SectionItemBuilder.start(1)
					.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(252)))
					.addCommand(cmdLocales).build())
			.addItem(SectionItemBuilder.start(1)
					.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(257)))
					.addCommand(cmdPurge).build())
			.build();	
			
			contentContainer.add(m_panelSetting);

			// The first locale string is the item's main text and the second is added beneath it
			// as an info line.
			final MultipleStringItem copyrightItem = ItemFactory.createMultipleStringItem(Locale.get(248));
			copyrightItem.addInfo(Locale.get(247));			

			m_panelInfo = 
			SectionBuilder.start()
				.addRibbon()
				.addItem(SectionItemBuilder.start(2)
						.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(263)))
						.addRightItem(ItemFactory.createSingleStringItem(getClientContext().getClientDevice().getApplicationVersion(), 3)).build())
				.addItem(SectionItemBuilder
						.start(1)
						.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(244)))
				.addCommand(cmdViewTerms).build())
				.addItem(SectionItemBuilder
						.start(1)
						.addRightItem(ItemFactory.createSingleImageItemRight("icon_setting_arrow"))
						.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(256)))
				.addCommand(cmdPrivacyPolicy).build())
				.addItem(SectionItemBuilder
						.start(3)
						.addCenterItem(copyrightItem).build())
			.build();	
			
			contentContainer.add(m_panelInfo);

			contentContainer.add(ItemFactory.createEmptyBottomBufferItem());
 		}		

        // Registering this form as the listener is what lets commandAction(Command, Item) find it
        // through UiAccess.getCommandListener.
        this.setCommandListener(this);
		appendCenter(contentContainer);
    }
  
    // Called as the form is about to be removed
    public void onHide()
    {
    	deleteAll();
    }
    /**
     * Called before the language picker opens; if it throws IOException, that branch shows an
     * error and stops.
     */
    public void save() throws IOException
    {
		if (getMicroClientDevice().isLocked())
			return;
    }
    /**
     * cmdChangeProxyPassword is dropped here; any other item command is passed to the form's
     * listener with the form as the Displayable.
     */
    public void commandAction(Command c, Item item) 
    {
    	if (c == cmdChangeProxyPassword)
    	{
    		return;
    	}
    	UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
    }  	
	public void commandAction(Command c, Displayable d) 
	{		
		// Disabled first so that a second command cannot start while a form, dialog or task opened
		// here is still pending.
		disableNavigation();		

		if (c == cmdOk)
	    {
			// No enableNavigation here, because this branch leaves the screen for home.
			getMicroClientGUI().displayHome();				
	    } 
	    else if (c == cmdServer)
	    {
	    	MicroFormSettingServer panel = new MicroFormSettingServer(getClientContext());
	    	getMicroClientGUI().display(panel);
			// Re-enabled as soon as display returns, so the controls are active when this form is
			// shown again.
			enableNavigation();

	    }
	    else if (c == cmdDeviceLabel)
	    {
	    	MicroFormSettingLabel panel = new MicroFormSettingLabel(getClientContext());
	    	getMicroClientGUI().display(panel);
			enableNavigation();
	    }
	    else if (c == cmdViewTerms)
	    {
	    	MicroFormLicense license = new MicroFormLicense(getClientContext(), true);
	    	getMicroClientGUI().display(license);
			enableNavigation();
	    }
	    else if (c == cmdPrivacyPolicy)
	    {
	    	try
	    	{
	    		// The cast requires the client context to be an AndroidMidlet; a
	    		// ClassCastException is caught below and shows the same browser-failure message as
	    		// a failed startActivity.
	    		AndroidMidlet android = (AndroidMidlet)getClientContext();	    		
	    		
		    	Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse("https://vendor.example/Privacy-Notice"));
		    	android._getMidletBridge().startActivity(intent);

				enableNavigation();
	    	}
	    	catch(Exception e)
	    	{
	    		MicroFormMessage message = new MicroFormMessage(getClientContext(), "Failed to open browser.", 1, e);
	    		getMicroClientGUI().displayMessage(message, null);
				enableNavigation();
	    	}
	    }
	    else if (c == cmdAutoUpload)
	    {
			try
			{
				// The new value comes from the stored flag, not from the check box, and the box is
				// updated only after setAutoSync succeeds. Example: stored true gives set false,
				// then booleanToInt(false) is written and the box is unchecked; if an IOException
				// is thrown, the box keeps its old state.
				boolean set = !getClientContext().getClientDevice().isAutoSync();
				getClientContext().getClientDevice().setAutoSync(GeneralUtils.booleanToInt(set));
				m_cbxAutoUpload.setCheckBox(set);
			}
			catch (IOException e)
			{
				SODALogger.logError("Failed set auto upload option", e);					
			}
			
			enableNavigation();    	
	    }
	    else if (c == cmdCellularData)
	    {
			try
			{
				// Same flow as auto upload: the stored flag is inverted, written, and only then
				// mirrored in the check box.
				boolean set = !getClientContext().getClientDevice().isCellularData();
				getClientContext().getClientDevice().setCellularData(GeneralUtils.booleanToInt(set));
				m_cbxCellularData.setCheckBox(set);
			}
			catch (IOException e)
			{
				SODALogger.logError("Failed set cellular data option", e);					
			}
			
			enableNavigation();    	
	    }
	    else if (c == cmdLocales)
	    {
	    	try
	    	{
		    	// If this fails, the error is shown and the branch returns before the picker
		    	// opens.
		    	save();    	    		
	    	}
	    	catch(IOException e)
	    	{
	    		MicroFormMessage message = new MicroFormMessage(getClientContext(), "Failed to save settings.", 1, e);
	    		getMicroClientGUI().displayMessage(message, null);
				enableNavigation();
		    	return;
	    	}

	    	try
			{
	    		final MicroFormLanguage panel = new MicroFormLanguage(getClientContext());
	    		// When the picker closes, its listener runs onHide and then onShow before hiding
	    		// the modal, so every locale-based label and command is rebuilt in the chosen
	    		// language.
	    		showModal(panel, new CommandListener(){
	    			public void commandAction(Command c, Displayable d)
	    			{
	    				onHide();
	    				onShow();
	    				hideModal();
	    			}
	    		});
			}
			catch (Exception ex)
			{
				MicroFormMessage message = new MicroFormMessage(getClientContext(), "Failed to load locales", 1, ex);
				getMicroClientGUI().displayMessage(message, null);
			}
	    	
			// Runs once showModal returns, and also after a failure to build the picker.
			enableNavigation();
	    }
	    else if (c == cmdPurge)
	    {
    		// Option 0 proceeds to a second confirmation; any other id only re-enables navigation,
    		// so the reset starts only after option 0 is picked in both dialogs.
    		String[] options1 = { Locale.get(253), Locale.get(328) };
    		MicroFormDialog dialog1 = new MicroFormDialog(getClientContext(), Locale.get(257), options1 , 1, 2);
    		getMicroClientGUI().displayDialog(dialog1, new MicroClientGUI.DialogListener() {
				public void onSelected(int id)
				{
					if (id == 0)
					{
						String[] options2 = { Locale.get(335), Locale.get(328) };
						MicroFormDialog dialog2 = new MicroFormDialog(getClientContext(), Locale.get(121), options2, 1, 2);
						getMicroClientGUI().displayDialog(dialog2, new MicroClientGUI.DialogListener() {
							public void onSelected(int id)
							{
								if (id == 0)
								{
									// The Runnable queues a BackgroundResetAction that shares a
									// semaphore with this code, waits on lock(), and then queries
									// the semaphore's exception.
									getMicroClientGUI().runTask(Locale.get(384), new Runnable() {
										public void run() 
										{
											try
											{
												SharedSemaphore semaphore = new SharedSemaphore();
										    	getClientContext().getBackgroundSyncManager().queueAction(new BackgroundResetAction(getClientContext(), semaphore), true);
										    	semaphore.lock();										    	
										    	semaphore.getException();
											}
											catch(Exception e)
											{
										    	// On failure, the error message is shown and the
										    	// client engine is started again when the user
										    	// closes it.
										    	MicroFormMessage message = new MicroFormMessage(getClientContext(), "Error deleting all data", 1, e);
										    	getMicroClientGUI().displayMessage(message, new MicroClientGUI.MessageListener(){
										    		public void onClose() {
										    			getClientContext().getClientEngine().start();
										    		}
										    	});
											}
											enableNavigation();
										}		    	
									});
								}
								// Runs after every choice in the second dialog, whichever option
								// was picked.
								enableNavigation();
							}
						});
					}
					enableNavigation();
				}    			
			});
	    }	    
	    else if (c == cmdSyncLog)
	    {
	    	MicroFormCommLog panel = new MicroFormCommLog(getClientContext());
	    	// The communication log opens as a modal; its close command is the only place this
	    	// branch hides the modal and restores navigation.
	    	showModal(panel, new CommandListener(){
				public void commandAction(Command c, Displayable d) 
				{
					hideModal();
					enableNavigation();
				}
	    	});
	    }
	}
    /**
     * Nothing is persisted: getState returns null and setState ignores its input, so the screen is
     * rebuilt from device settings in onShow.
     */
    public byte[] getState() throws IOException
    {
		return null;
    } 
    public void setState(byte[] state) throws IOException
    {
    } 
    
    /**
     * Shows the menu again and re-enables the back arrow and all three sections; it is the
     * counterpart of disableNavigation.
     */
    public void enableNavigation()
    {
    	MicroUtils.menuVisibility(true);

    	m_btnBack.enable();
    	
    	m_panelCommuncation.enable();
    	m_panelInfo.enable();
    	m_panelSetting.enable();
    	
    }
    public void disableNavigation()
    {
    	MicroUtils.menuVisibility(false);

    	m_btnBack.disable();
    	
    	// The three sections are assigned together in onShow, so checking one of them for null
    	// covers all three.
    	if (m_panelCommuncation != null)
    	{
    		m_panelCommuncation.disable();
    		m_panelInfo.disable();
    		m_panelSetting.disable();
    	}
    	
    }
}
