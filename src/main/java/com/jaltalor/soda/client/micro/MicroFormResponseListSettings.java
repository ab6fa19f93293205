/*
 * Edits how a task's response list is shown: which response states are listed, the sort order, and
 * which remove options appear. onShow reads five integer device settings into two multi-choice
 * groups and one single-choice group, and records each item's position in the index fields. save
 * reads the selections back through those same indexes and writes the settings as integers.
 * commandAction saves on the save command and then shows the response list for the task. getState
 * and setState persist only the task, since the groups are rebuilt from the device settings on
 * every show.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.micro.ui.MicroMultiChoiceGroup;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormResponseListSettings
	extends MicroClientForm
	implements CommandListener
{
	/**
	 * Created anew in each onShow; commandAction compares commands by identity, so these must be
	 * the instances added to the form.
	 */
	public Command cmdSave;
	public Command cmdCancel;
	private ChoiceGroup m_sortOrder;
	/**
	 * Each index field holds the position an item was given when appended in onShow; save reads
	 * the selection flags at these positions.
	 */
	private int m_sortOrderModified;
	private int m_sortOrderAlpha;
	private int m_sortOrderExternalID;
	private MicroMultiChoiceGroup m_responseStates;
	private int m_stateOpen;
	private int m_stateCompleted;
	private MicroMultiChoiceGroup m_showOptions;
	private int m_showRemoveSurvey;
	private int m_showRemoveAll;
	/**
	 * The task whose response list is shown when the form exits; setState replaces it.
	 */
	private Task m_task;

	public MicroFormResponseListSettings(ClientContext context, Task task)
	{
		super(context, StyleSheet.defaultformStyle);
		m_task = task;
	}

	public byte[] getState() throws IOException
	{
		return MicroUtils.serialize(m_task, 4);
	}

	public void setState(byte[] data) throws IOException
	{
		// A fresh Task is filled from the data, replacing the one passed to the constructor.
		m_task = new Task();
		MicroUtils.deserialize(m_task, data);
	}

	public void onShow()
	{
		super.onShow();

		cmdSave = new Command(Locale.get(95), Command.OK, 1);
		cmdCancel = new Command(Locale.get(83), Command.CANCEL, 1);

		// create the navigation bar
		NavigationBar naviBar = NavigationBarBuilder.start(1)
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(240),
				0))
			.addLeftItem(NavigationBarItemBuilder.start(0)
				.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
				.addCommand(cmdCancel)
				.build())
			.addLeftSeparator()
			.build();
		appendTop(naviBar);

		SectionBuilder mainSection = SectionBuilder.start().addRibbon();

		m_responseStates = new MicroMultiChoiceGroup(Locale.get(237));
		ChoiceItem item =
			new ChoiceItem(Locale.get(239),
				null,
				Choice.MULTIPLE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
		item.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
		UiAccess.appendChoiceGroupItem(m_responseStates, item);
		m_stateOpen = 0;
		ChoiceItem item1 =
			new ChoiceItem(Locale.get(238),
				null,
				Choice.MULTIPLE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item1.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
		item1.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
		UiAccess.appendChoiceGroupItem(m_responseStates, item1);
		m_stateCompleted = 1;

		// The flag array is sized from the group so each item index has a slot; a stored value of
		// 1 checks a box and any other value leaves it unchecked.
		boolean[] fields = new boolean[m_responseStates.size()];
		int showOpen =
			getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_OPEN",
				1);
		fields[m_stateOpen] = showOpen == 1;
		int showCompleted =
			getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE",
				0);
		fields[m_stateCompleted] = showCompleted == 1;
		m_responseStates.setSelectedFlags(fields);

		mainSection.addItem(ItemFactory.createSingleCustomItem(m_responseStates));

		m_sortOrder =
			new ChoiceGroup(Locale.get(233), Choice.EXCLUSIVE, StyleSheet.defaultchoicegroupStyle);
		ChoiceItem item2 =
			new ChoiceItem(Locale.get(235),
				null,
				Choice.EXCLUSIVE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item2.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
		item2.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
		UiAccess.appendChoiceGroupItem(m_sortOrder, item2);
		m_sortOrderModified = 0;
		ChoiceItem item3 =
			new ChoiceItem(Locale.get(236),
				null,
				Choice.EXCLUSIVE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item3.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
		item3.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
		UiAccess.appendChoiceGroupItem(m_sortOrder, item3);
		m_sortOrderAlpha = 1;
		ChoiceItem item4 =
			new ChoiceItem(Locale.get(234),
				null,
				Choice.EXCLUSIVE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item4.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
		item4.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
		UiAccess.appendChoiceGroupItem(m_sortOrder, item4);
		m_sortOrderExternalID = 2;
		int sortOrder =
			getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER",
				1);
		// Stored values 1, 2 and 3 select the modified, alphabetical and external-ID items at
		// indexes 0, 1 and 2, so a stored 2 selects index 1. Any other stored value selects
		// nothing here.
		if (sortOrder == 1)
		{
			m_sortOrder.setSelectedIndex(m_sortOrderModified, true);
		}
		else if (sortOrder == 2)
		{
			m_sortOrder.setSelectedIndex(m_sortOrderAlpha, true);
		}
		else if (sortOrder == 3)
		{
			m_sortOrder.setSelectedIndex(m_sortOrderExternalID, true);
		}
		mainSection.addItem(ItemFactory.createSingleCustomItem(m_sortOrder));

		m_showOptions = new MicroMultiChoiceGroup(Locale.get(230));
		ChoiceItem item5 =
			new ChoiceItem(Locale.get(232),
				null,
				Choice.MULTIPLE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item5.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
		item5.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
		UiAccess.appendChoiceGroupItem(m_showOptions, item5);
		m_showRemoveSurvey = 0;
		ChoiceItem item6 =
			new ChoiceItem(Locale.get(231),
				null,
				Choice.MULTIPLE,
				StyleSheet.exclusivedefaultchoiceitemStyle);
		item6.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
		item6.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
		UiAccess.appendChoiceGroupItem(m_showOptions, item6);
		m_showRemoveAll = 1;

		// The same array variable is reused with a new array sized to the show-options group.
		fields = new boolean[m_showOptions.size()];
		int showRemoveSurvey =
			getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY",
				0);
		fields[m_showRemoveSurvey] = showRemoveSurvey == 1;
		int showRemoveAll =
			getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL",
				0);
		fields[m_showRemoveAll] = showRemoveAll == 1;
		m_showOptions.setSelectedFlags(fields);
		mainSection.addItem(ItemFactory.createSingleCustomItem(m_showOptions));

		// This row carries cmdSave, so tapping it runs the same save path as the save command
		// added to the form below.
		mainSection.addItem(SectionItemBuilder.start()
			.addLeftSeparator()
			.addCommand(cmdSave)
			.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok"))
			.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(95)))
			.build());

		ContentContainer contentContainer = new ContentContainer();
		contentContainer.add(mainSection.build());
		appendCenter(contentContainer);

		addCommand(cmdSave);
		addCommand(cmdCancel);
		setCommandListener(this);
	}

	public void onHide()
	{
		deleteAll();
		// The groups are dropped after the items are removed, so save may only run while the form
		// is shown, after onShow and before onHide.
		m_responseStates = null;
		m_showOptions = null;
		m_sortOrder = null;
	}

	public void save() throws IOException
	{
		int index = m_sortOrder.getSelectedIndex();
		// If the selected index matches none of the three positions, 1 (sort by modified) is
		// stored.
		int orderField = 1;
		if (index == m_sortOrderModified)
		{
			orderField = 1;
		}
		else if (index == m_sortOrderAlpha)
		{
			orderField = 2;
		}
		else if (index == m_sortOrderExternalID)
		{
			orderField = 3;
		}

		// Sort order is written first, then the two response-state flags, then the two show-option
		// flags, each stored as 1 for checked and 0 for unchecked.
		getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER", orderField);

		boolean[] fields = new boolean[m_responseStates.size()];
		m_responseStates.getSelectedFlags(fields);
		int showOpen = fields[m_stateOpen] ? 1 : 0;
		getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_OPEN", showOpen);
		int showCompleted = fields[m_stateCompleted] ? 1 : 0;
		getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE",
			showCompleted);

		fields = new boolean[m_showOptions.size()];
		m_showOptions.getSelectedFlags(fields);
		int showRemoveSurvey = fields[m_stateOpen] ? 1 : 0;
		getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY",
			showRemoveSurvey);
		int showRemoveAll = fields[m_stateCompleted] ? 1 : 0;
		getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL",
			showRemoveAll);
	}

	/**
	 * Every command, including cancel, ends by showing the response list for the task, unless saving
	 * fails.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == cmdSave)
		{
			try
			{
				save();

				getMicroClientGUI().displayResponseList(m_task);
			}
			catch (IOException ex)
			{
				// A save failure shows an error message with no close listener and returns before
				// the response list is shown.
				MicroFormMessage error =
					new MicroFormMessage(getClientContext(),
						"Failed to save settings.",
						1,
						ex);
				getMicroClientGUI().displayMessage(error, null);
				return;
			}
		}
		if (c == cmdCancel)
		{
		}

		// This does not run after a save error, so the error message stays displayed.
		getMicroClientGUI().displayResponseList(m_task);
	}

	public void enableNavigation()
	{
	}

	public void disableNavigation()
	{
	}
}
