/*
 * Shows a label row with a checkbox icon on the right. The checked flag and the icon name are kept
 * in step, starting from defaultValue and changing only through setCheckBox.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;

public class SectionCheckBoxItem extends SectionItem
{
	private boolean m_checked = false;
	private SingleImageItem m_checkboxItem;

	public SectionCheckBoxItem(String label, boolean showSeparator, boolean defaultValue, Command command)
	{
		super (SectionItem.TYPE_RIGHT_ICON);

		this.setCenterItem(ItemFactory.createSingleStringItem(label));
		this.setRightSeparator(showSeparator);

		this.m_checked = defaultValue;
		if (defaultValue)
		{
			this.m_checkboxItem = ItemFactory.createSingleImageItemRight("icon_checkbox_selected");
		} else
		{
			this.m_checkboxItem = ItemFactory.createSingleImageItemRight("icon_checkbox_unselected");
		}

		this.setRightItem(this.m_checkboxItem);

		this.setCommand(command);
		// Built at once, so the row can be added to a Section without a separate build call.
		this.build();
	}

	public void setCheckBox(boolean check)
	{
		this.m_checked = check;
		if (this.m_checked)
		{
			this.m_checkboxItem.setImage("icon_checkbox_selected");
		} else
		{
			this.m_checkboxItem.setImage("icon_checkbox_unselected");
		}
	}

	public boolean isChecked()
	{
		return this.m_checked;
	}
}
