/*
 * Collects an invite code and submits it. onShow builds a navigation bar with a cancel arrow and a
 * single section holding an optional welcome line, an instruction, a text box limited to 200
 * characters and an OK item. On OK, the trimmed code is checked for being empty, then for
 * connectivity, then for URL safety, and is finally queued as a SurveyCodeEvent. Each failure
 * callback on that event runs the inherited handling, reverts the device's username and password
 * and re-enables navigation. getState and setState carry only the welcome flag.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.events.SurveyCodeEvent;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;
import com.jaltalor.soda.common.GeneralUtils;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MicroFormTaskInvite extends MicroClientForm implements CommandListener
{
	private Command cmdOk; 
    private Command cmdCancel; 
    
    private Section m_mainSection;    
	private TextBoxItem m_txtInviteCode;
	
	/**
	 * Decides whether the welcome line appears before the instruction; it is the only value saved
	 * by getState.
	 */
	private boolean m_showWelcome;
	
	public MicroFormTaskInvite(ClientContext clientContext, boolean showWelcome)
	{
		super(clientContext, StyleSheet.defaultformStyle);
		
		m_showWelcome = showWelcome;
	}
	/**
	 * Writes a single boolean that setState reads back with readBoolean, so the two must stay in
	 * step; an empty array makes readBoolean throw EOFException.
	 */
	public byte[] getState() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeBoolean(m_showWelcome);
		
		return baos.toByteArray();
	} 
	public void setState(byte[] setState) throws IOException
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(setState));
		m_showWelcome = dis.readBoolean();
	} 
	
    
    // Called as the form is about to be shown
    public void onShow()
    {
    	super.onShow();
        
        cmdOk = new Command(Locale.get(67), Command.OK, 1);
        cmdCancel = new Command(Locale.get(83), Command.BACK, 2);
        
        this.addCommand(cmdOk);
        this.addCommand(cmdCancel);
        
		NavigationBar naviBar = NavigationBarBuilder
		.start(1)
		.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(68), 0))
		.addLeftItem(NavigationBarItemBuilder
				.start(0)
				.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
				.addCommand(cmdCancel).build())
		.addLeftSeparator()
		.build();

		appendTop(naviBar);
		        
        ContentContainer contentContainer = new ContentContainer();
        
        MultipleCustomItem messages = ItemFactory.createMultipleCustomItem();        
        if (m_showWelcome)
			messages.addChild(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(217)).getRoot()));        	
        messages.addChild(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(66)).getRoot()));        	

		
        m_txtInviteCode = TextBoxItemBuilder.start().addMaxCharacters(200).addText("").build();
        
        m_mainSection = SectionBuilder.start().addRibbon().addItem(messages)
        .addItem(m_txtInviteCode)
        .addItem((SectionItemBuilder
		.start()
		.addLeftSeparator()
		.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok"))
		.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(67)))
		.addCommand(cmdOk)).build())
		.build();
        contentContainer.add(m_mainSection);
        
        	
        setCommandListener(this);
        

        
        appendCenter(contentContainer);
    }
  
    // Called as the form is about to be removed
    public void onHide()
    {
    	deleteAll();
    }  
    
	/**
	 * Empties the text box and moves focus back to it; used when OK is pressed with a blank code.
	 */
	public void resetCode()
	{
		m_txtInviteCode.setText("");
		UiAccess.setFocusedItem(this, m_txtInviteCode.getRoot());
	}
	public String getInviteCode()
	{
		return m_txtInviteCode.getText();
	}
	public void commandAction(Command c, Displayable d) 
	{		
		// Every early exit below re-enables navigation itself; after a successful submission, only
		// the event's failure callbacks restore it.
		disableNavigation();		
		
		if (c == cmdOk)
		{
			// Trimmed so that a code of only spaces counts as empty: "   " becomes "", its length
			// is 0, and the box is reset.
			final String code = getInviteCode().trim();
            if (code.length() == 0)
            {
            	resetCode();
            	enableNavigation();
            	return;
            }
            
            // Connectivity is checked before URL safety, so an offline user sees the no-connection
            // message even when the code is invalid.
            if (getClientContext().getSyncManager().isOnline())
            {
	            if (!GeneralUtils.isStringURLSafe(code))
	            {
	            	getMicroClientGUI().displayMessage(new MicroFormMessage(getClientContext(), Locale.get(33), 2), null);
	            	enableNavigation();
	            	return;
	            }
				// onFinish and onTaskCreated are empty, so on success navigation stays disabled
				// here.
				getClientContext().getClientEngine().queueEvent(new SurveyCodeEvent(code, false, new MicroClientGUI.MessageSurveyCodeListener(getMicroClientGUI()){
					public void onFinish()
					{
					}
					public void onTaskCreated(int taskID)
					{
					}
		    		public void onOverQuota()
		    		{
						super.onOverQuota();

		    			// Requires the client device to be a MicroClientDevice; an IOException
		    			// from the revert is logged, and navigation is re-enabled either way.
		    			try
		    			{
		    				((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
		    			}
						catch (IOException e)
						{
							SODALogger.logError("Error reverting Username and Password", e);
						}
		    			
		    			enableNavigation();
		    		}
					public void onDoesNotExist()
					{
						super.onDoesNotExist();

		    			try
		    			{
		    				((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
		    			}
						catch (IOException e)
						{
							SODALogger.logError("Error reverting Username and Password", e);
						}
		    			
		    			enableNavigation();
					}
					public void onExpired()
		    		{
						super.onExpired();
						
		    			try
		    			{
		    				((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
		    			}
						catch (IOException e)
						{
							SODALogger.logError("Error reverting Username and Password", e);
						}
		    			
		    			enableNavigation();
		    		}
					public void onLoginError()
		    		{
						super.onLoginError();
						
		    			try
		    			{
		    				((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
		    			}
						catch (IOException e)
						{
							SODALogger.logError("Error reverting Username and Password", e);
						}
		    			
		    			enableNavigation();
		    		}
					public void onConnectionError(IOException ex)
		    		{
						super.onConnectionError(ex);
						
		    			try
		    			{
		    				((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
		    			}
						catch (IOException e)
						{
							SODALogger.logError("Error reverting Username and Password", e);
						}
		    			
		    			enableNavigation();
		    		}
					public void onSyncError(Exception ex)
		    		{
						super.onSyncError(ex);
						
		    			try
		    			{
		    				((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
		    			}
						catch (IOException e)
						{
							SODALogger.logError("Error reverting Username and Password", e);
						}
		    			
		    			enableNavigation();
		    		}
				}));
            }
            else
            {
            	// The no-connection text comes from the general client GUI and is shown
            	// asynchronously through the micro GUI.
            	getMicroClientGUI().displayErrorMessageModallyAsync(getClientContext().getClientGUI().getNoConnectionErrorMessage());
            	enableNavigation();
            }
		}
		else if (c == cmdCancel)
        {
        	// Cancel returns to the home screen.
        	getMicroClientGUI().displayHome();        	
			enableNavigation();
    	}
    }
    /**
     * Both methods use m_mainSection, which is assigned in onShow, so they must not be called
     * before the form has been shown.
     */
    public void enableNavigation()
    {
    	MicroUtils.menuVisibility(true);
    	m_mainSection.enable();
    }
    public void disableNavigation()
    {
    	MicroUtils.menuVisibility(false);
    	m_mainSection.disable();
    }	
}
