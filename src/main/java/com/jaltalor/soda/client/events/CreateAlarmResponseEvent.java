/*
 * Create-response event that also carries an alarm and an optional reminder. It inherits visit,
 * whose call is resolved against CreateResponseEvent, so the engine gets it through the overload
 * for the parent type and must read the alarm from this subclass itself.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.AlarmReminder;
import com.jaltalor.soda.common.Task;

/**
 * Indicates when a create alarm repsonse task has
 * been created.
 */
public class CreateAlarmResponseEvent extends CreateResponseEvent {

	private Alarm m_alarm;
	private AlarmReminder m_reminder;
	
	public CreateAlarmResponseEvent(Task task,Alarm alarm) {
		// The two-argument form leaves the reminder null.
		this(task,alarm,null);
	}
	
	public CreateAlarmResponseEvent(Task task,Alarm alarm,AlarmReminder reminder) {
		super(task);
		
		m_alarm = alarm;
		m_reminder = reminder;
	}

	public Alarm getM_alarm() {
		return m_alarm;
	}

	public AlarmReminder getM_reminder() {
		return m_reminder;
	}
}
