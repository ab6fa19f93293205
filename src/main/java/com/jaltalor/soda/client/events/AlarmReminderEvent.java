/*
 * Event carrying an alarm and a reminder, which may be null, as AlarmExpiredEvent passes it. visit
 * dispatches to the engine overload chosen for this static type, so subclasses that don't override
 * visit reach that same overload.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.AlarmReminder;
import com.jaltalor.soda.client.ClientEngine;

/**
 * Raised whenever this client needs to display a reminder.
 */
public class AlarmReminderEvent implements Event {

	private Alarm m_alarm;
	private AlarmReminder m_reminder;
	
	public AlarmReminderEvent(Alarm alarm,AlarmReminder reminder) {
		m_alarm = alarm;
		m_reminder = reminder;
	}

	public Alarm getAlarm() {
		return m_alarm;
	}
	
	public AlarmReminder getReminder() {
		return m_reminder;
	}
	
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
