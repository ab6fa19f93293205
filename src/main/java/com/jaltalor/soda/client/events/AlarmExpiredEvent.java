package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.ClientEngine;

/**
 * Raised when an task alarm is expired.  This is the
 * case when the user did not respond after a certain amount
 * of time. 
 */
public class AlarmExpiredEvent extends AlarmReminderEvent {

	/**
	 * Creates this alarm expired event.
	 * @param alarm the alarm to report expiration on.
	 */
	public AlarmExpiredEvent(Alarm alarm) {
		// An expired alarm carries no reminder, so getReminder returns null for this event.
		super(alarm, null);
	}

	/**
	 * Overridden so the engine dispatches to its expired-alarm overload, not the reminder one.
	 */
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}
}
