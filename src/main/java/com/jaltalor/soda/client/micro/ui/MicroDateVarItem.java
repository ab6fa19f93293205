/*
 * Shows a variable's date and/or its time as tappable rows, and edits them with the Android date
 * and time picker dialogs. addToSection creates both labels and fills them through notify. A row's
 * command opens a picker seeded from the current value, or from a default when the value is
 * missing. The picker callback writes the new value back through m_var.setValue, and notify
 * rebuilds the label text. The field tempCalendar links each command to its callback. It holds the
 * value being edited, so a picker changes only its own fields.
 */
package com.jaltalor.soda.client.micro.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.util.Locale;

import java.util.Calendar;
import java.util.Date;

public class MicroDateVarItem extends MicroVarItem 
{
	/**
	 * Created in addToSection, so notify, isVarItem and getInputItem need that call to have run
	 * first.
	 */
	private SingleStringItem m_dateLabel;
	private SingleStringItem m_timeLabel;
	private Command cmdEditDate = new Command(Locale.get(165), 8, 8);
	private Command cmdEditTime = new Command(Locale.get(168), 8, 9);
	private DatePickerDialog androidDatePicker;
	private TimePickerDialog androidTimePicker;
	/**
	 * Starting value for the open picker. The date callback overwrites only year, month and day,
	 * and the time callback only hour and minute, so the other part is kept. For example, 3 March
	 * 14:30 with 5 April picked becomes 5 April 14:30.
	 */
	private Calendar tempCalendar;
	
	private MicroFormQuestion m_form;
	
	public MicroDateVarItem(ClientContext context, SODAVar var) 
	{
		super(context, var);		
	}

	public void addToSection(MicroFormQuestion form, SectionBuilder sectionBuilder) 
	{
		m_form = form;
		// Both labels are always created, even when only one row is shown, so notify and isVarItem
		// can use either without a null check.
		m_dateLabel = ItemFactory.createSingleStringItem("");
		m_timeLabel = ItemFactory.createSingleStringItem("");
		
		String label = m_var.getLabel();
		if (label != null && label.length() > 0)
			sectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(label).getRoot()));
		
		// Display style 3 passes both hasDate and hasTime, giving a date row followed by a time
		// row.
		if (hasDate())
			sectionBuilder.addItem(SectionItemBuilder.start()
					.addLeftSeparator()
					.addCommand(cmdEditDate, this)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_date"))
					.addCenterItem(m_dateLabel)
					.build());	
		
		if (hasTime())
			sectionBuilder.addItem(SectionItemBuilder.start()
					.addLeftSeparator()
					.addCommand(cmdEditTime, this)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_time"))
					.addCenterItem(m_timeLabel)
					.build());					
		// Fills the new labels from the variable's current value straight away.
		notify(m_var);
	}
	
	public boolean isVarItem(Item item)
	{
		// Compares by identity with the label roots, not with the row items built around them.
		return (item == m_dateLabel.getRoot() || item == m_timeLabel.getRoot());
	}
	
	protected boolean hasDate()
	{
		// Styles 1 and 3 give a date row, and 2 and 3 give a time row. Any other style gives
		// neither row, and getInputItem then falls back to the time label.
		return m_var.getVariableRef().getDisplayStyle() == 1 || m_var.getVariableRef().getDisplayStyle() == 3;
	}
	
	protected boolean hasTime()
	{	
		return m_var.getVariableRef().getDisplayStyle() == 2 || m_var.getVariableRef().getDisplayStyle() == 3;
	}
		
	
	public void notify(SODAVar var) 
	{
		if (hasDate())
		{
			String dateLabel;
			// A missing value shows a localized placeholder instead of a formatted date.
			if (m_var.getMissing() == 0)
				dateLabel = MicroUtils.formatDate(m_var.asDate(), 1); 
			else
				dateLabel = Locale.get(132);
			
			m_dateLabel.setText(dateLabel);
		}
		
		if (hasTime())
		{
			String timeLabel;
			if (m_var.getMissing() == 0)
				timeLabel = MicroUtils.formatDate(m_var.asDate(), 2);
			else
				timeLabel = Locale.get(210);
						
			m_timeLabel.setText(timeLabel);
		}		
	}

	public void commandAction(Command c, Item item) 
	{
		if (c == cmdEditDate)
		{
			Date d;
			
			// With no stored value, the picker starts at midnight today.
			if (m_var.getMissing() == 0)
				d = m_var.asDate();
			else
			{
				// Clears the time of day. For example, 09:47:12 today becomes 00:00:00 today.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				d = cal.getTime();
			}
			
			// A fresh calendar is made for each press, so the callback starts from the value read
			// here.
			tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(d);			
			
			// DatePickerDialog takes a zero-based month, the same as Calendar.MONTH, so the fields
			// pass through unchanged.
			androidDatePicker = new DatePickerDialog(MidletBridge.getInstance(),
					new DatePickerDialog.OnDateSetListener() {

						
						@Override
						public void onDateSet(DatePicker dp, int year, int month, int day) 
						{
							tempCalendar.set(Calendar.YEAR, year);
				            tempCalendar.set(Calendar.MONTH, month);
				            tempCalendar.set(Calendar.DAY_OF_MONTH, day);
				            m_var.setValue(tempCalendar.getTime(), true);						
						}	
					}, 
					tempCalendar.get(Calendar.YEAR), 
					tempCalendar.get(Calendar.MONTH),
					tempCalendar.get(Calendar.DAY_OF_MONTH));

			androidDatePicker.show();
		}
		else if (c == cmdEditTime)
		{
			Date d;
			
			if (m_var.getMissing() == 0)
				d = m_var.asDate();
			else
			{
				// With no stored value, the time picker starts at today's current hour with
				// minutes and seconds cleared. For example, 09:47:12 becomes 09:00:00.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				d = cal.getTime();
			}
			
			
			tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(d);
			
			// The time picker always uses the 24-hour layout, whatever the device setting.
			boolean is24HourView = true;
			
			androidTimePicker = new TimePickerDialog(MidletBridge.getInstance(),
				    new TimePickerDialog.OnTimeSetListener() {
					

						@Override
						public void onTimeSet(TimePicker tp, int hourOfDay, int minute) 
						{
						        tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						        tempCalendar.set(Calendar.MINUTE, minute);
						        m_var.setValue(tempCalendar.getTime(), true);								
						}
				    }, 
				    tempCalendar.get(Calendar.HOUR_OF_DAY), 
				    tempCalendar.get(Calendar.MINUTE),
				    is24HourView);
			
			androidTimePicker.show();
		}
		
	}

	public void itemStateChanged(Item item) 
	{	
	}

	@Override
	public Item getInputItem() 
	{
		// When the variable has a date, the date label is the input item, including the case where
		// it also has a time.
		if (hasDate())
			return m_dateLabel.getRoot();
		else
			return m_timeLabel.getRoot();
	}
	
	@Override
	public void stopListener()
	{
		// Each dialog exists only after its command was first used, so null means there is nothing
		// to hide.
		if (androidDatePicker != null)
			androidDatePicker.hide();
		
		if (androidTimePicker != null)
			androidTimePicker.hide();				
	}	
	
}
