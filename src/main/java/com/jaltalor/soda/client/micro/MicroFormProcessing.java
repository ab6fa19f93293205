/*
 * Shows a modal busy screen: an hourglass icon beside a message line, plus a progress bar that is
 * added only once progress is first reported. The constructor asks the client GUI to clear the
 * Android custom layout, then builds one section and appends its root to the form. Callers then
 * use setMessage to change the text and updateProgressBar to advance the bar.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.Section;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleSliderItem;
import com.jaltalor.soda.client.items.SingleStringItem;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.FramedForm;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;

public class MicroFormProcessing extends FramedForm
{
	private SingleSliderItem m_progressBar;
	private SingleStringItem m_message;
	private Section m_section;

	public MicroFormProcessing()
	{
		// The form has no title and uses the modal form style.
		super(null, StyleSheet.modalformStyle);

		((MicroClientGUI) AndroidMidlet.getMidlet().getClientGUI()).postAndroidViewRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				MidletBridge.instance.getCustomLayout().removeAllViews();
			}
		});

		// Kept in a field so setMessage can change the text after the section has been built
		// around it.
		m_message = ItemFactory.createSingleStringItem("");
		SectionBuilder sectionBuilder = SectionBuilder.start(true)
			.addRibbon(0x57A0FF)
			.removeShadow()
			.addItem(SectionItemBuilder.start()
				.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_hourglass"))
				.addCenterItem(m_message)
				.build())
			.addSeparator(false);
		m_section = sectionBuilder.build();
		append(-1, m_section.getRoot());
	}

	public void setMessage(String message)
	{
		m_message.setText(message);
	}

	public void updateProgressBar(int percent)
	{
		// The slider is created and added to the section on the first call only, so a form that
		// never reports progress shows no bar.
		if (m_progressBar == null)
		{
			m_progressBar = ItemFactory.createSingleSliderItem(1, 0, 100, 0);
			m_section.addChild(m_progressBar, true);
		}
		// The argument is added to the current value, not set: calls with 10 and then 25 leave the
		// bar at 35.
		m_progressBar.setValue(m_progressBar.getValue() + percent);
	}

	public byte[] getState() throws IOException
	{
		return null;
	}

	public void setState(byte[] data) throws IOException
	{
	}

	public void enableNavigation()
	{
	}

	public void disableNavigation()
	{
	}
}
