/*
 * Shows a search row: the constant first Spacer, a text box limited to 100 characters, a clear
 * button, a vertical separator and a search button. The clear button's command is handled by this
 * item and empties the text box. The search button sends the caller's command to the caller's
 * listener, which can read the query through getText.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public class SectionSearchItem extends BaseItem implements ItemCommandListener
{
	private Container m_rootContainer			= new Container(false);
	private TextBoxItem m_searchBox;
	/**
	 * Owned by this item; commandAction recognises it by reference.
	 */
	private Command m_cmdClear;
	
	public SectionSearchItem(Command searchCommand)
	{
		this(searchCommand, null);
	}
	
	public SectionSearchItem(Command searchCommand, ItemCommandListener listener)
	{
		super();
		// Four content columns, "55%,20%,2%,20%", plus the 0% spacer column make five, one for
		// each child added below.
		this.setTypeStyle(4, "55%,20%,2%,20%", 0, 0);

		m_rootContainer.add(new Spacer(0, 35));
		
		this.m_searchBox = TextBoxItemBuilder.start().addMaxCharacters(100).build();
		m_rootContainer.add(this.m_searchBox.getRoot());

		Container clearContainer = new Container(false, StyleSheet.modalbuttoncontainerStyle);
		clearContainer.add(new Spacer(0, 35));
		Container clearSubContainer = new Container(false, StyleSheet.modalbuttonsubcontainerStyle);
		clearSubContainer.add(ItemFactory.createSingleImageItem("icon_delete").getRoot());
		clearContainer.add(clearSubContainer);
		this.m_cmdClear = new Command("", Command.ITEM, 3);
		clearContainer.setDefaultCommand(this.m_cmdClear);
		clearContainer.setItemCommandListener(this);
		m_rootContainer.add(clearContainer);
		
		// Right separator
		Spacer rightSeparator = new Spacer(1, 25);
		rightSeparator.setStyle(StyleSheet.sectionitemverticalseparatorStyle);
		m_rootContainer.add(rightSeparator);
		
		// Button
		Container buttonContainer = new Container(false, StyleSheet.modalbuttoncontainerStyle);
		buttonContainer.add(new Spacer(0, 35));
		Container subContainer = new Container(false, StyleSheet.modalbuttonsubcontainerStyle);
		subContainer.add(ItemFactory.createSingleImageItem("icon_search").getRoot());
		buttonContainer.add(subContainer);
		buttonContainer.setDefaultCommand(searchCommand);
		// With the one-argument constructor this listener is null.
		buttonContainer.setItemCommandListener(listener);
		
		m_rootContainer.add(buttonContainer);
	}

	public String getText()
	{
		return this.m_searchBox.getText();
	}
	
	public Item getRoot()
	{
		return this.m_rootContainer;
	}
	
	/**
	 * columns : item spacers + styled items; one more column is added for the constant spacer
	 * 
	 * @param columns Columns count
	 * @param widths The comma-delimited percentage widths of different columns
	 * @param leftPadding left padding of the root container
	 * @param rightPadding right padding of the root container
	 */
	private void setTypeStyle(int columns, String widths, int leftPadding, int rightPadding)
	{
		String widthsIncludingSpacer = "0%," + widths;
		Style style = new Style(StyleSheet.sectionsearchitemrootcontainerStyle);
		style.addAttribute(5, widthsIncludingSpacer);
		style.addAttribute(4, new Integer(columns + 1));
		// Handles left padding of root item
		style.addAttribute(-7, new Dimension(leftPadding, false));
		// Handles right padding of root item
		style.addAttribute(-8, new Dimension(rightPadding, false));
		this.m_rootContainer.setStyle(style);
		this.m_rootContainer.getFocusedStyle().addAttribute(-7, new Dimension(leftPadding, false));
		this.m_rootContainer.getFocusedStyle().addAttribute(-8, new Dimension(rightPadding, false));
	}

	public void commandAction(Command cmnd, Item item)
	{
		// Only the clear container is given this listener, and any command other than the clear
		// command is ignored.
		if (cmnd == this.m_cmdClear)
		{
			this.m_searchBox.setText("");
		}
	}
}
