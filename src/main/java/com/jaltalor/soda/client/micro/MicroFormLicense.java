/*
 * Shows a license screen in one of two modes chosen by the constructor flag. With autoViewLicense
 * false it offers view-terms, accept and cancel rows, and keeps the license text row hidden until
 * view terms is chosen. With it true it shows the license text with an OK row straight away and
 * starts downloading the text in the background. run writes the downloaded text, or a
 * no-connection message, into the license item that both modes share. Accept, cancel and view
 * terms are handled in modalCommandAction; OK is handled in commandAction, and only the auto-view
 * mode registers this form as its command listener.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleStringItem;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MicroFormLicense extends ModalForm implements CommandListener, Runnable
{	
	private Command cmdAccept;
	private Command cmdOk;
	private Command cmdCancel;
	private Command cmdViewTerms;
	private ContentContainer m_contentContainer;	
	private SingleStringItem m_licenseItem;
	private SingleCustomItem m_licenseWrapperItem;
	private SectionItem m_viewTerms;	
	/**
	 * Set true only by the accept command and false by dismiss; callers read it through
	 * getAccepted.
	 */
	private boolean accepted = false;
	private boolean m_autoViewLicense;
	private static final String EULA_URL_LANGAUGE_PARAM = "?lang=";
	/**
	 * Holds only the download thread started by onShow in auto-view mode, which commandAction
	 * joins; threads started from view terms are not kept here.
	 */
	private Thread m_currentThread;
	
	/**
	 * Create license form to choose to accept or cancel the usage.
	 * @param context
	 * @param autoViewLicense
	 */
	public MicroFormLicense(ClientContext context,boolean autoViewLicense)
	{
		super(context,StyleSheet.defaultformStyle);
		
		m_autoViewLicense = autoViewLicense;		
	}
	
	/**
	 * Commands and layout are rebuilt on every show, because onHide deletes all content.
	 */
	public void onShow()
	{
		super.onShow();

		//Create commands
		cmdAccept = new Command(Locale.get(69),Command.OK,1);
		cmdOk =  new Command(Locale.get(335),Command.OK,1);
		cmdCancel = new Command(Locale.get(70),Command.BACK,2);
		cmdViewTerms = new Command("",Command.SCREEN,1);

		
		//Create navibar
		NavigationBarBuilder naviBar = 
			NavigationBarBuilder.start(2)
			.addCenterItem(
					NavigationBarItemBuilder
					.start(4)
					.addItem(ItemFactory.createSingleStringItem(Locale.get(73),0))
					.build());
		
		if(BrandManager.showNaviLogo())
		{
			naviBar = naviBar.addRightItem(
					NavigationBarItemBuilder
						.start(1)
						.addItem(ItemFactory.createSingleImageItemCenter("logo_navibar"))
						.build());
		}
		
		appendTop(naviBar.build());

		m_contentContainer = new ContentContainer();


		// The item shows placeholder text until run replaces it. The wrapper is what goes into the
		// section, so hiding or showing the wrapper hides or shows the text as one child.
		m_licenseItem = ItemFactory.createSingleStringItem(Locale.get(372),4);
		m_licenseWrapperItem =  ItemFactory.createSingleCustomItem(m_licenseItem.getRoot());

		if(!m_autoViewLicense)
		{

			if(BrandManager.showHomeLogo())
			{			
				//Logo
				ImageUtils.addLogo(this,BrandManager.getHomeLogoAlignment());					
			}


			//APPEND CONTENT
			SectionBuilder sectionBuilder = SectionBuilder.start()
			.addRibbon();

			if(BrandManager.isSODABrand())
			{
				sectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(71)).getRoot()));
			}

			m_viewTerms = 
				SectionItemBuilder.start()
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(72)))
				.addLeftSeparator()
				.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_viewTerms"))
				.addCommand(cmdViewTerms)
				.build();


			SectionItem accept = SectionItemBuilder.start()
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(69)))
			.addLeftSeparator()
			.addCommand(cmdAccept)
			.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok")).build();

			SectionItem cancel = SectionItemBuilder.start()
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(70)))
			.addLeftSeparator()
			.addCommand(cmdCancel)
			.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete")).build();


			m_contentContainer.add(sectionBuilder
					.addItem(m_viewTerms)
					.addItem(m_licenseWrapperItem)
					.addItem(accept)
					.addItem(cancel)
					.build());

			//Hide license item
			Section licenseSection = (Section)m_contentContainer.getChild(0);
			licenseSection.hideChild(m_licenseWrapperItem);
		}
		else
		{
			//Auto view license
			SectionBuilder sectionBuilder = SectionBuilder.start()
			.addRibbon()
			.addItem(m_licenseWrapperItem);

			SectionItem ok = SectionItemBuilder.start()
			.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok"))
			.addLeftSeparator()
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(335)))
			.addCommand(cmdOk).build();

			m_contentContainer.add(sectionBuilder.addItem(ok).build());

			// In auto-view mode the download starts as soon as the form is shown, with no user
			// action.
			m_currentThread = new Thread(this);
			m_currentThread.start();

			//Set as command listener
			setCommandListener(this);			
		}
		
		//APPEND CONTENT
		appendCenter(m_contentContainer);			
	}

	public void onHide()
	{
		deleteAll();
	}

	public void run()
	{
		String baseURL = getMicroClientDevice().getServiceURL() +"/SODAClientUpdate/license.html";			
		
		String brandURL = BrandManager.getLicenseEULA();			
		
		String localizedUrl = baseURL+ EULA_URL_LANGAUGE_PARAM + brandURL;
		
		// An empty brand value gives the base page plus "?lang=" and the application language; for
		// example, language "de" gives the service URL + "/SODAClientUpdate/license.html?lang=de".
		// Any other brand value is used as the whole URL.
		String url = (brandURL.length()==0) ? baseURL + EULA_URL_LANGAUGE_PARAM +getMicroClientDevice().getApplicationLang() : brandURL;
		
		try
		{
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			getClientContext().getSyncManager().downloadResource(url, buff);			
			// The whole response is buffered in memory first and then decoded as UTF-8 in a single
			// step.
			String terms = new String(buff.toByteArray(),"UTF-8");
			m_licenseItem.setText(terms);				
		}
		catch(Exception e)
		{
			// Any exception during download or decoding replaces the terms with the GUI's
			// no-connection message.
			m_licenseItem.setText(getClientContext().getClientGUI().getNoConnectionErrorMessage());					
		}
	}


	public void dismiss()
	{			
		accepted = false;
		// Cancelling the license terminates the whole process.
		System.exit(0);
	}

	public Command getCmdViewTerms()
	{
		return cmdViewTerms;
	}

	public boolean getAccepted()
	{
		return accepted;
	}

	public void enableNavigation()
	{

	}

	public void disableNavigation()
	{

	}

	public boolean modalCommandAction(Command c, Displayable d)
	{
		boolean handled = true;

		// View terms swaps its own row for the license text and starts a fresh download thread
		// each time it is chosen. It is the only case that reports false; accept and cancel report
		// true.
		if(c==cmdViewTerms)
		{
			Section licenseSection = (Section)m_contentContainer.getChild(0);
			licenseSection.hideChild(m_viewTerms);
			licenseSection.showChild(m_licenseWrapperItem);
			new Thread(this).start();
			handled = false;
		}
		else if(c==cmdAccept)
		{
			accepted = true;
		}
		else if (c == cmdCancel)
		{		
			dismiss();			
		}
		return handled;
	}


	
	public void commandAction(Command cmd, Displayable arg1) 
	{		
	
		// OK closes the sync manager and ignores any IOException, then waits at most one
		// millisecond for the download thread. Because of that, the switch to settings does not
		// wait on a slow download.
		if(cmd==cmdOk)
		{		
			try
			{
				getClientContext().getSyncManager().close();
			}
			catch(IOException e)
			{
			}
			
			try
			{
				m_currentThread.join(1l);
			}
			catch(InterruptedException e)
			{							
			}
			
			getMicroClientGUI().displaySettings();
		}
	}
}
