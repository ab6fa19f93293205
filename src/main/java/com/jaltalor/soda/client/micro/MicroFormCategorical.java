/*
 * Shows a modal form for editing one categorical variable by picking from its category items.
 * Depending on the variable type it is a single exclusive choice, a multi-choice set or a ranking.
 * onShow records the original value and missing flag, builds the navigation bar and a content
 * section, and fills the choice group through lookup. For display orders 4 and 5 a search item
 * refilters the list and swaps an empty message in and out. itemStateChanged writes each change
 * straight back into the variable, revert restores the recorded state, and notify reruns lookup;
 * all of these rely on onShow having run, since onHide drops the choice group.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODACategory;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.VarRefObserver;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SectionSearchItem;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.micro.ui.ImageThumbnailCreator;
import com.jaltalor.soda.client.micro.ui.MicroMultiChoiceGroup;
import com.jaltalor.soda.client.micro.ui.MicroRankChoiceGroup;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

public class MicroFormCategorical extends ModalForm implements VarRefObserver, ItemCommandListener, ItemStateListener {
	/**
	 * Rebuilt by lookup on every refill; its concrete class is chosen in onShow from the variable
	 * type.
	 */
	private ChoiceGroup m_choiceGroup;
	private SingleCustomItem m_categoryItem;
	private Section m_contentSection;
	private SingleCustomItem m_emptyMessage;
	private SODAVar m_var;

	private MicroFormQuestion m_questionForm;

	private SectionSearchItem m_searchItem;
	private ContentContainer m_contentContainer;

	private Command cmdOK;
	private Command cmdLookup;
	private Command cmdCancel;

	/**
	 * Missing flag captured in onShow, before any edit, so revert can restore it.
	 */
	private int m_originalMissing;

	/**
	 * String form of the value captured alongside m_originalMissing for revert.
	 */
	private String m_originalValue;

	/**
	 * Only stores the variable and the question form; commands and UI are built in onShow.
	 */
	public MicroFormCategorical(ClientContext context, MicroFormQuestion questionForm, SODAVar var) {
		super(context, StyleSheet.defaultformStyle);

		m_var = var;
		m_questionForm = questionForm;
	}

	/**
	 * Commands are created anew on each show, so getCmdOk and getCmdCancel return null until this
	 * has run.
	 */
	public void onShow() {
		super.onShow();

		cmdLookup = new Command(Locale.get(169), Command.ITEM, 1);
		cmdOK = new Command(Locale.get(92), Command.OK, 1);
		cmdCancel = new Command(Locale.get(83), Command.CANCEL, 1);

		addCommand(cmdOK);
		addCommand(cmdCancel);

		// create and add navigation bar
		NavigationBar naviBar = NavigationBarBuilder
				.start(1)
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(169), 0))
				.addLeftItem(
						NavigationBarItemBuilder
								.start(0)
								.addItem(ItemFactory.createSingleImageItem("icon_arrow_left"))
								.addCommand(cmdCancel).build()).addLeftSeparator().build();

		appendTop(naviBar);

		m_contentContainer = new ContentContainer();
		SectionBuilder sectionBuilder = SectionBuilder.start().addRibbon();

		String label = m_questionForm.getVarLabel(m_var);

		if (!GeneralUtils.isStringEmpty(label)) {
			sectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createRichTextLabelItem(label).getRoot()));
		}

		// Captured before lookup or any user change touches the variable.
		m_originalValue = m_var.asString();
		m_originalMissing = m_var.getMissing();

		// Type 4 gets an exclusive ChoiceGroup, type 5 a MicroMultiChoiceGroup and type 6 a
		// MicroRankChoiceGroup.
		if (m_var.getType() == 4) {
			m_choiceGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, StyleSheet.defaultchoicegroupStyle);
		} else if (m_var.getType() == 5) {
			m_choiceGroup = new MicroMultiChoiceGroup(null);
		} else if (m_var.getType() == 6) {
			m_choiceGroup = new MicroRankChoiceGroup(null);
		}

		// Registered before lookup fills the group, so every later selection change reaches
		// itemStateChanged.
		UiAccess.setItemStateListener(m_choiceGroup, this);

		if (isFiltered()) {
			m_searchItem = ItemFactory.createSearchItem(cmdLookup, this);
			sectionBuilder.addItem(m_searchItem);
			// Filled with a null filter first, so the size check below can decide whether the list
			// or the empty message goes into the section.
			lookup(null);

			m_categoryItem = ItemFactory.createSingleCustomItem(m_choiceGroup);

			m_emptyMessage = ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(151))
					.getRoot());

			if (m_choiceGroup.size() == 0) {
				sectionBuilder.addItem(m_emptyMessage);
			} else {
				sectionBuilder.addItem(m_categoryItem);
			}
		} else {
			lookup(null);
			m_categoryItem = ItemFactory.createSingleCustomItem(m_choiceGroup);
			sectionBuilder.addItem(m_categoryItem);
		}

		// The OK row is added last, after the list or message slot.
		sectionBuilder.addItem(SectionItemBuilder.start().addLeftSeparator().addCommand(cmdOK)
				.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok"))
				.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(92))).build());

		m_contentSection = sectionBuilder.build();
		m_contentContainer.add(m_contentSection);
		appendCenter(m_contentContainer);
	}

	public void onHide() {
		// The choice group is nulled here, so lookup, notify or itemStateChanged must not run
		// again before the next onShow.
		deleteAll();
		m_choiceGroup = null;
	}

	/**
	 * Both display orders 4 and 5 select filtered lookup and the search item.
	 */
	protected boolean isFiltered() {
		// display orders 4 and 5 are the searchable lists
		return m_var.getVariableRef().getDisplayOrder() == 4 || m_var.getVariableRef().getDisplayOrder() == 5;
	}

	/**
	 * Only the lookup command is handled here; OK and Cancel go to the form's own command
	 * listener.
	 */
	public void commandAction(Command c, Item item) {
		if (c == cmdLookup) {
			lookup(m_searchItem.getText());
			if (m_choiceGroup.size() > 0) {
				if (m_contentSection.contains(m_emptyMessage)) {
					m_contentSection.removeChild(m_emptyMessage, true);
					// The list and the empty message swap places at child index 2, so exactly one
					// of them is shown.
					m_contentSection.addChild(m_categoryItem, 2, true);
				}
			} else {
				if (m_contentSection.contains(m_categoryItem)) {
					m_contentSection.removeChild(m_categoryItem, true);
					m_contentSection.addChild(m_emptyMessage, 2, true);
				}
				((StringItem) m_emptyMessage.getChildItem()).setText(Locale.get(148));
			}
		}
	}

	public void itemStateChanged(Item item) {
		// The focused row is saved and restored at the end, so the focus stays on the row the user
		// touched while selections and labels are rewritten.
		int focused = UiAccess.getFocusedIndex(m_choiceGroup);

		try {
			if (m_var.getType() == 4) {
				int index = m_choiceGroup.getSelectedIndex();
				SODAItem sitem = null;
				try {
					// The selected row index is mapped back to a category item through the
					// positions lookup recorded with setIndex.
					sitem = m_var.getCategory().findItemByIndex(index);
					m_var.setValue(sitem.getValue(), true);
				} catch (IOException ioe) {
					SODALogger.logError("Error updating categorical variable", ioe);
				}
			} else if (m_var.getType() == 5) {
				boolean[] selected = new boolean[m_choiceGroup.size()];
				m_choiceGroup.getSelectedFlags(selected);
				m_var.setValues(selected);
				// The flags array is written back after setValues, so any change setValues makes
				// to it shows in the group.
				m_choiceGroup.setSelectedFlags(selected);
			} else if (m_var.getType() == 6) {
				boolean[] selected = new boolean[m_choiceGroup.size()];
				m_choiceGroup.getSelectedFlags(selected);
				// setRanks turns the selected flags into ranks. Each row is then re-labelled
				// through createRankLabel and stays selected only while its rank is above zero.
				RankVariable rankVar = m_var.setRanks(selected);

				SODACategory category = m_var.getCategory();
				for (int i = 0; i < m_choiceGroup.size(); i++) {
					SODAItem sItem = category.findItemByIndex(i);
					int rank = rankVar.getRank(sItem.getValue());
					ChoiceItem citem = UiAccess.getChoiceGroupItem(m_choiceGroup, i);
					citem.select(rank > 0);

					citem.setText(ClientUtils.createRankLabel(rank, sItem.getLabel()));
				}
			}
		} catch (IOException ioe) {
			SODALogger.logError("Error updating choicegroup", ioe);
		}

		UiAccess.focus(m_choiceGroup, focused);
	}

	/**
	 * Clears the group and rebuilds it from the category items, applying the filter only when
	 * isFiltered is true.
	 */
	private void lookup(String filter) {
		m_choiceGroup.deleteAll();

		try {
			// Stays -1 when the variable is missing, so no row is preselected unless some item's
			// value is -1.
			int value = -1;
			SetVariable setVar = null;
			RankVariable rankVar = null;
			if (m_var.getType() == 4) {
				if (m_var.getMissing() == 0) {
					value = m_var.asInt();
				}
			} else if (m_var.getType() == 5) {
				setVar = m_var.asSetVariable();
			} else if (m_var.getType() == 6) {
				rankVar = m_var.asRankVariable();
			}

			Enumeration items;
			if (isFiltered()) {
				// An empty search at first show passes a null filter here.
				items = m_var.getCategory().getFilteredItems(filter);
			} else {
				items = m_var.getCategory().getItems();
			}

			// Counts only the rows actually appended, which may be a filtered subset of the
			// category.
			int index = 0;

			while (items.hasMoreElements()) {
				SODAItem item = (SODAItem) items.nextElement();
				if (m_var.getType() == 4) {

					ChoiceItem citem = new ChoiceItem(item.getLabel(), null, Choice.EXCLUSIVE, StyleSheet.exclusivedefaultchoiceitemStyle);

					citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
					citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));

					if (item.getCategoryItem().getImageFileID() != 0) {
						// Images may take up 80% of the screen width, or 30% when a label is shown
						// beside them; a 480-pixel screen gives 384 or 144 after the int cast
						// truncates.
						int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
						if (item.getLabel().length() > 0) {
							// We have a label so only show at max 30% of
							// screen...
							maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
						}

						try {
							Image image = m_questionForm.loadProjectImage(item.getCategoryItem().getImageFileID());

							ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1, maxImageWidth));

							citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));
						} catch (Throwable e) {
							Image image = ImageUtils.loadIcon("icon_error_picture");
							citem.setImage(image);
						}
					}

					// add choice item to enable use of image
					UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);

					// Selection is set after appending, because the index must refer to an
					// existing row.
					m_choiceGroup.setSelectedIndex(index, value == item.getValue());
					// Records the row position that itemStateChanged later uses with
					// findItemByIndex.
					item.setIndex(index);
					index++;

				} else if (m_var.getType() == 5) {

					ChoiceItem citem = new ChoiceItem(item.getLabel(), null, Choice.MULTIPLE, StyleSheet.exclusivedefaultchoiceitemStyle);

					// Exclusive items inside a multi-choice list get radio-button icons; all
					// others get checkboxes.
					if (item.isExclusive()) {
						citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
						citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
					} else {
						citem.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
						citem.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
					}

					if (item.getCategoryItem().getImageFileID() != 0) {
						int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
						if (item.getLabel().length() > 0) {
							// We have a label so only show at max 30% of
							// screen...
							maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
						}

						try {
							Image image = m_questionForm.loadProjectImage(item.getCategoryItem().getImageFileID());

							ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1, maxImageWidth));

							citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));
						} catch (Throwable e) {
							Image image = ImageUtils.loadIcon("icon_error_picture");
							citem.setImage(image);
						}
					}

					// add choice item to enable use of image
					UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);

					// Preselects the rows whose values are already in the variable's set.
					m_choiceGroup.setSelectedIndex(index, setVar.selected(item.getValue()));
					item.setIndex(index);
					index++;
				} else if (m_var.getType() == 6) {
					int rank = rankVar.getRank(item.getValue());

					// The label already carries the rank, and the row is preselected before
					// appending whenever its rank is above zero.
					ChoiceItem citem = new ChoiceItem(ClientUtils.createRankLabel(rank, item.getLabel()), null, Choice.MULTIPLE, StyleSheet.exclusivedefaultchoiceitemStyle);

					if (item.isExclusive()) {
						citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
						citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
					} else {
						citem.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
						citem.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
					}

					citem.select(rank > 0);

					if (item.getCategoryItem().getImageFileID() != 0) {
						int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
						if (item.getLabel().length() > 0) {
							// We have a label so only show at max 30% of
							// screen...
							maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
						}

						try {
							Image image = m_questionForm.loadProjectImage(item.getCategoryItem().getImageFileID());

							ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1, maxImageWidth));

							citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));
						} catch (Throwable e) {
							Image image = ImageUtils.loadIcon("icon_error_picture");
							citem.setImage(image);
						}
					}

					// add choice item to enable use of image
					UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);

					item.setIndex(index);
					index++;
				}
			}
		} catch (Exception e) {
			// Rows appended before the failure stay in place, followed by this error entry.
			m_choiceGroup.append("Error displaying category", null);
		}

	}

	/**
	 * Keeps the current search text, so an outside change to the variable does not reset the
	 * filter.
	 */
	public void notify(SODAVar var) {
		if (isFiltered()) {
			lookup(m_searchItem.getText());
		} else {
			lookup(null);
		}
	}

	public Item getInputItem() {
		// m_searchItem is created only in onShow for the filtered display orders.
		return m_searchItem.getRoot();
	}

	public void revert() {
		// The missing flag is restored before the value, using the two fields captured in onShow.
		m_var.setMissing(m_originalMissing);
		m_var.setValue(m_originalValue, false);
	}

	public void dismiss() {
		// Routes Cancel through the form's own command listener, as if the user had pressed it.
		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdCancel, this);
	}

	/**
	 * Navigation hooks do nothing for this form.
	 */
	public void enableNavigation() {
	}

	public void disableNavigation() {
	}

	/**
	 * Null until onShow has created the commands.
	 */
	public Command getCmdOk() {
		return cmdOK;
	}

	public Command getCmdCancel() {
		return cmdCancel;
	}
}
