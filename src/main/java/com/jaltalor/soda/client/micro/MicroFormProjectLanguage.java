/*
 * Lets the user pick the current task's project language and then returns to the question form it
 * was opened from. onShow reads the languages from the task's user interface and adds one
 * single-choice entry per language, recording each entry's index against its Language.
 * itemStateChanged maps the chosen index back to a Language, loads app translations when the
 * device has that locale, and redisplays the previous form. It then sets the response language and
 * reloads that form on a separate thread. The back command and dismiss return to the previous form
 * without changing anything.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.micro.project.MicroUserInterface2;

import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormProjectLanguage
	extends MicroClientForm
	implements ItemStateListener, CommandListener
{

	private ChoiceGroup cgLanguages;
	private Command cmdBack;
	private Language m_selectedLocale;
	/**
	 * Keys are Integer choice indexes in the order the languages were appended; values are the
	 * matching Language objects.
	 */
	private Hashtable m_locales;
	private MicroFormQuestion m_previousForm;

	public MicroFormProjectLanguage(ClientContext context, MicroFormQuestion previousForm)
	{
		super(context, StyleSheet.defaultformStyle);
		m_locales = new Hashtable();
		m_previousForm = previousForm;
	}

	public void onShow()
	{
		super.onShow();

		cmdBack = new Command(Locale.get(82), Command.BACK, 4);

		// create the navigation bar
		NavigationBar naviBar = NavigationBarBuilder.start(1)
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(90),
				0))
			.addLeftItem(NavigationBarItemBuilder.start(0)
				.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
				.addCommand(cmdBack)
				.build())
			.addLeftSeparator()
			.build();
		appendTop(naviBar);

		// Any failure while reading languages is only logged; the form is still built with
		// whatever choices were appended before it.
		try
		{
			cgLanguages = new ChoiceGroup(Locale.get(74), Choice.EXCLUSIVE,
				StyleSheet.defaultchoicegroupStyle);

			MicroUserInterface2 ui =
				(MicroUserInterface2) getClientContext().getClientDevice().getUserInterface(
					getClientContext().getClientEngine().getTask());

			ui.open();

			Enumeration langIter = ui.getLanguages();
			int count = 0;

			while (langIter.hasMoreElements())
			{
				Language lang = (Language) langIter.nextElement();

				ChoiceItem citem =
					new ChoiceItem(lang.getName(),
						null,
						Choice.EXCLUSIVE,
						StyleSheet.exclusivedefaultchoiceitemStyle);
				citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
				citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
				UiAccess.appendChoiceGroupItem(cgLanguages, citem);

				// count equals the position the item just took in the group, so the third language
				// enumerated is stored under key 2.
				m_locales.put(new Integer(count), lang);

				count++;
			}
		}
		catch (Exception e)
		{
			SODALogger.logError("Failed to load project languages", e);
		}

		ContentContainer contentContainer = new ContentContainer();
		contentContainer.add(SectionBuilder.start()
			.addRibbon()
			.addItem(ItemFactory.createSingleCustomItem(cgLanguages))
			.build());
		contentContainer.add(ItemFactory.createEmptyBottomBufferItem());
		appendCenter(contentContainer);

		setItemStateListener(this);
		setCommandListener(this);
	}

	public void onHide()
	{
		// Removing every item means the next onShow starts from an empty form and builds the bar
		// and choices again.
		deleteAll();
	}

	public void itemStateChanged(Item item)
	{
		if (item == cgLanguages)
		{
			// The group's selected index is the key into m_locales: picking the second entry gives
			// key 1, the second language enumerated.
			m_selectedLocale =
				((Language) m_locales.get(new Integer(cgLanguages.getSelectedIndex())));

			try
			{
				// Translations load only when the device lists this language code among its
				// available locales; the project response language below is changed either way.
				if (getClientContext().getClientDevice()
					.getAvailableLocales()
					.getLocale(m_selectedLocale.getLang()) != null)
				{
					// loads the translation...
					Locale.loadTranslations("/" + m_selectedLocale.getLang() + ".loc");
					getMicroClientDevice().setApplicationLang(m_selectedLocale.getLang());
				}

				// The previous form is cleared and shown at once; the slower reload runs on the
				// thread below, so this listener returns without waiting for it.
				m_previousForm.deleteAll();
				getMicroClientGUI().display(m_previousForm);

				Thread refresh = new Thread()
				{
					public void run()
					{
						// The response language is set before reloadForm and displayForm run, in
						// that order, on this thread.
						getClientContext().getClientEngine()
							.getResponse()
							.setLang(m_selectedLocale.getLang());
						m_previousForm.reloadForm();
						getMicroClientGUI().displayForm(m_previousForm.getSODAForm());
					}
				};

				refresh.start();
			}
			catch (IOException ioe)
			{
				// An IOException from loading translations or storing the application language
				// lands here. The translations are reset from "/eng.loc", and an error message is
				// shown. Closing that message returns to the previous form without reloading it.
				try
				{
					Locale.loadTranslations("/eng.loc");
				}
				catch (IOException ioe2)
				{
					SODALogger.logError("Failed to revert project language "
						+ "due to language change failure", ioe2);
				}

				MicroFormMessage error =
					new MicroFormMessage(getClientContext(),
						"Failed to switch project language",
						1,
						ioe);

				getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener()
				{
					public void onClose()
					{
						m_previousForm.deleteAll();
						getMicroClientGUI().display(m_previousForm);
					}
				});
			}
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		// Back only clears and redisplays the previous form; neither language is changed.
		if (c == cmdBack)
		{
			m_previousForm.deleteAll();
			getMicroClientGUI().display(m_previousForm);
		}
	}

	public void dismiss()
	{
		// This acts as if back were pressed, going through whichever command listener is
		// registered on this form; after onShow, that listener is this form.
		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdBack, this);

	}

	public void enableNavigation()
	{
	}

	public void disableNavigation()
	{
	}

	@Override
	public byte[] getState() throws IOException
	{
		return null;
	}

	@Override
	public void setState(byte[] data) throws IOException
	{
	}
}
