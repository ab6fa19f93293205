/* Stand-in for the missing de.belrovo.polish framework: JSR-179 Criteria on Android's own (NO_REQUIREMENT = 0). */
package de.belrovo.polish.android.location;

public class Criteria extends android.location.Criteria {
	/** Android has no address info; ignored. */
	public void setAddressInfoRequired(boolean required) {
	}

	public void setSpeedAndCourseRequired(boolean required) {
		setSpeedRequired(required);
		setBearingRequired(required);
	}
}
