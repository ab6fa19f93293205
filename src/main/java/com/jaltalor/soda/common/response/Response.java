/*
 * Holds one response record (ids, revisions, timestamps, state, user, device, timeout and
 * backcheck data) and converts it to and from XML and a compact binary form. parse reads a
 * RESPONSE element child by child into the fields, and serialize(XmlSerializer) writes most of
 * them back out. serialize(DataOutput, int) writes a length-prefixed block whose trailing groups
 * deserialize reads only while bytes remain in that block. Created and modified times are held
 * both as Date and as ISO date-time strings: XML carries only the strings, while the binary form
 * carries both. Equality and hashing use only the project id and response id.
 */
package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Mutable record built either through the setters or by calling parse or deserialize on a
 * default-constructed instance; fields a source leaves out keep their initial values.
 */
public class Response implements XmlSerializable, BinarySerializable {
	/**
	 * Root element name: parse requires it around the children, and serialize opens and closes it.
	 */
	public static final String RESPONSE = "RESPONSE";

	// Response constants
	public static final String RESPONSE_COUNT = "COUNT";
	/**
	 * Child element names used by both XML methods. parse matches them with equalsIgnoreCase, so
	 * any letter case is accepted on input, while serialize writes them exactly as spelled here.
	 */
	public static final String RESPONSE_PROJECT_ID = "PID";
	public static final String RESPONSE_PROJECT_REVISION = "PROJECTREVISION";
	public static final String RESPONSE_ID = "RID";
	public static final String RESPONSE_REVISION = "REVISION";
	public static final String RESPONSE_TASK_ID = "TID";
	public static final String RESPONSE_CREATED = "CREATED";
	public static final String RESPONSE_MODIFIED = "MODIFIED";
	public static final String RESPONSE_ELAPSED = "ELAPSED";
	public static final String RESPONSE_NAME = "NAME";
	public static final String RESPONSE_COMMENT = "COMMENT";
	public static final String RESPONSE_STATE = "STATE";
	public static final String RESPONSE_EXTERNAL_ID = "EXTERNALID";
	public static final String RESPONSE_CLIENT_ID = "CLIENTID";
	public static final String RESPONSE_LANG = "LANG";
	public static final String RESPONSE_COLOUR = "COLOR";
	public static final String RESPONSE_RECIEVED = "RECIEVED";
	public static final String RESPONSE_COMPLETED = "COMPLETED";

	public static final String RESPONSE_USERNAME = "USERNAME";
	public static final String RESPONSE_USER_EXTERNAL_ID = "USER_EXTERNALID";
	public static final String RESPONSE_TASK_TYPE = "TASKTYPE";
	public static final String RESPONSE_DEVICE_PLATFORM = "DEVICE_PLATFORM";
	public static final String RESPONSE_DEVICE_MODEL = "DEVICE_MODEL";
	public static final String RESPONSE_DEVICE_VERSION = "DEVICE_VERSION";
	public static final String RESPONSE_CLIENT_BUILD = "CLIENT_BUILD";
	public static final String RESPONSE_SURVEYCODE = "SURVEYCODE";
	public static final String RESPONSE_ALARM_NAME = "ALARMNAME";
	public static final String RESPONSE_ALARM_REMINDER = "ALARMREMINDER";

	public static final String RESPONSE_BACKCHECK_STATUS = "BACKCHECK_STATUS";
	public static final String RESPONSE_BACKCHECK_NOTES = "BACKCHECK_NOTES";

	/**
	 * Last-touched and completed times appear only in XML; the binary form omits them, so they are
	 * lost in a binary round trip.
	 */
	public static final String RESPONSE_LAST_TOUCHED = "LAST_TOUCHED";
	
	
	
	////////////////////////////////////////
	// Response states
	////////////////////////////////////////
	// The response is created on the device but is not submitted
	public static final int OPEN = 1;
	// Task was successfully submitted
	public static final int COMPLETED = 2;
	// Disqualified response
	public static final int DISQUALIFIED = 3;
	// Survey was terminated due to timeout
	public static final int TERMINATED = 4;

	////////////////////////////////////////
	// Response modes
	////////////////////////////////////////
	// Data is stored against live respondents
	public static final int MODE_LIVE = 1;
	// Data is related to test responses only
	public static final int MODE_TEST = 2;

	// The backcheck is not configured for the form
	public static final int BACKCHECK_DEFAULT = 1;
	// backcheck is not required for this response
	public static final int BACKCHECK_NOT_REQUIRED = 1;
	// this response is elegible for backcheck
	public static final int BACKCHECK_ELIGIBLE = 2;
	// backcheck skipped because the quota was already reached
	public static final int BACKCHECK_SKIPPED_OVER_QUOTA = 3;
	// backcheck skipped because the criteria were not met
	public static final int BACKCHECK_SKIPPED_CRITERIA_NOT_MET = 4;
	// backcheck is required and a teammember is expected to take action
	public static final int BACKCHECK_REQUIRED_UNASSIGNED = 5;
	// backcheck is required and a teammember accepted the backcheck task
	public static final int BACKCHECK_REQUIRED_ASSIGNED = 6;
	// interviewer submitted a form for a backcheck response
	public static final int BACKCHECK_WAITING_REVIEW = 7;
	// supervisor accepted backcheck
	public static final int BACKCHECK_PASSED_REVIEWED = 9;
	// response was auto accepted
	public static final int BACKCHECK_PASSED_AUTO_ACCEPTED = 10;
	// response was rejected as invalid
	public static final int BACKCHECK_REJECTED_INVALID = 11;
	// response was rejected and reassigned
	public static final int BACKCHECK_REJECTED_REASSIGNED = 12;

	/**
	 * Values for m_clientSyncAction, tested by inClientSyncState. Only the binary form carries
	 * this field; parse and serialize do not.
	 */
	public static final int SYNC_ACTION_NONE = 1;
	public static final int SYNC_ACTION_UPLOAD_AND_KEEP = 2;
	public static final int SYNC_ACTION_UPLOAD_AND_REMOVE = 3;

	/**
	 * Together with m_projectID this is the whole identity used by equals and hashCode.
	 */
	private int m_responseID = 0;
	/**
	 * Stays 1 when deserialize hits the end of the data before the revision group.
	 */
	private int m_revision = 1; // revision of this response
	private int m_projectID = 0;
	private int m_projectRevision = 0;
	// Project revision corresponding to that of the RID field.
	private int m_taskID = 0;
	/**
	 * Date form of the creation time, written by the binary serializer. getCreated prefers
	 * m_createdIsoDate whenever that string is non-empty.
	 */
	private Date m_created = null;
	private Date m_modified = null;
	private int m_elapsed = 0;
	/**
	 * Strings start as "" rather than null because DataOutputStream.writeUTF throws
	 * NullPointerException on null. Only setClientBuild refuses null; the other string setters
	 * store whatever they are given.
	 */
	private String m_name = "";
	private String m_comment = "";

	private int m_state = OPEN;
	private String m_externalID = "";
	private int m_clientID = 0;
	/**
	 * These two strings are the only timestamp form that XML reads or writes.
	 */
	private String m_createdIsoDate = "";
	private String m_modifiedIsoDate = "";
	private String m_clientBuild = "";
	private String m_username = "";
	private String m_userExternalID = "";
	/**
	 * Filled only by parse and written only by the XML serializer; the binary form does not
	 * include it.
	 */
	private Date m_recieved = null;
	/**
	 * The default "eng" survives when neither parse nor deserialize supplies a language.
	 */
	private String m_lang = "eng";
	private String m_colour = "";
	private int m_clientSyncAction = SYNC_ACTION_NONE;
	private String m_devicePlatform = "";
	private String m_deviceModel = "";
	private String m_deviceVersion = "";
	private String m_surveyCode = "";
	private String m_alarmName = "";
	private String m_alarmReminder = "";
	/**
	 * Timeout count, action, state and form travel only in the binary form. m_timeoutTriggered is
	 * in neither format, so it resets to false on every load.
	 */
	private int m_timeout = 0;
	/**
	 * No initializer, so this starts at 0. m_taskType below does the same.
	 */
	private int m_timeoutAction;
	private int m_timeoutState = TERMINATED;
	private boolean m_timeoutTriggered = false;
	private String m_timeoutForm = "";
	private int m_taskType;
	/**
	 * The default 0 matches none of the BACKCHECK_ constants.
	 */
	private int m_backcheckStatus = 0;
	private String m_backcheckNotes = "";
	/**
	 * The mode is in neither format. Its default 0 matches neither MODE_LIVE nor MODE_TEST.
	 */
	private int m_mode = 0;
	/**
	 * This is the last binary field. It defaults to true when the data ends before it.
	 */
	private boolean m_isOffpathEnabled = true;
	private Date m_lastTouched = null;
	private Date m_completed = null;

	// Public getters and setters

	public int getResponseID() {
		return m_responseID;
	}

	public void setResponseID(int responseID) {
		this.m_responseID = responseID;
	}

	public int getProjectID() {
		return m_projectID;
	}

	public void setProjectID(int projectID) {
		this.m_projectID = projectID;
	}

	public int getProjectRevision() {
		return m_projectRevision;
	}

	public void setProjectRevision(int projectRevision) {
		this.m_projectRevision = projectRevision;
	}

	public int getTaskID() {
		return m_taskID;
	}

	public void setTaskID(int taskID) {
		this.m_taskID = taskID;
	}

	public int getRevision() {
		return m_revision;
	}

	public void setRevision(int revision) {
		this.m_revision = revision;
	}

	/**
	 * When the ISO string is non-empty, a new Date is parsed from it on each call. That is why a
	 * parsed response, which gets only the string, still reports a creation time. Otherwise the
	 * stored Date is returned.
	 */
	public Date getCreated() {
		return m_createdIsoDate.length() > 0 ? IsoDate.stringToDate(
				m_createdIsoDate, IsoDate.DATE_TIME) : m_created;
	}

	/**
	 * Sets both forms together so that getCreated and the binary serializer agree.
	 */
	public void setCreated(Date created_) {
		m_createdIsoDate = IsoDate.dateToString(created_, IsoDate.DATE_TIME);
		m_created = created_;
	}

	public Date getModified() {
		return m_modifiedIsoDate.length() > 0 ? IsoDate.stringToDate(
				m_modifiedIsoDate, IsoDate.DATE_TIME) : m_modified;
	}

	/**
	 * A null argument is ignored, so both the Date and the string keep their earlier values.
	 */
	public void setModified(Date modified) {

		if (modified != null) {
			m_modifiedIsoDate = IsoDate.dateToString(modified,
					IsoDate.DATE_TIME);
			m_modified = modified;
		}

	}

	public int getElapsed() {
		return m_elapsed;
	}

	public void setElapsed(int elapsed) {
		this.m_elapsed = elapsed;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public String getComment() {
		return m_comment;
	}

	public void setComment(String comment) {
		this.m_comment = comment;
	}

	public int getState() {
		return m_state;
	}

	public void setState(int state) {
		this.m_state = state;
	}

	public String getExternalID() {
		return m_externalID;
	}

	public void setExternalID(String externalID) {
		this.m_externalID = externalID;
	}

	public int getClientID() {
		return m_clientID;
	}

	public void setClientID(int clientID) {
		this.m_clientID = clientID;
	}

	public String getClientBuild() {
		return m_clientBuild;
	}

	/**
	 * A null argument is ignored, leaving the previous value, which is "" by default.
	 */
	public void setClientBuild(String clientBuild_) {
		if (clientBuild_ != null) {
			m_clientBuild = clientBuild_;
		}
	}

	public String getCreatedIsoDate() {
		return m_createdIsoDate;
	}

	/**
	 * Changes only the string: getCreated follows it, but m_created, which the binary form writes,
	 * keeps its old value.
	 */
	public void setCreatedIsoDate(String createdIsoDate_) {
		this.m_createdIsoDate = createdIsoDate_;
	}

	public String getModifiedIsoDate() {
		return m_modifiedIsoDate;
	}

	/**
	 * As with the created string, m_modified is left untouched, so the binary form can carry a
	 * different time.
	 */
	public void setModifiedIsoDate(String modifiedIsoDate) {
		this.m_modifiedIsoDate = modifiedIsoDate;
	}

	public Date getRecieved() {
		return m_recieved;
	}

	public void setRecieved(Date received) {
		this.m_recieved = received;
	}

	public String getUserExternalID() {
		return m_userExternalID;
	}

	public void setUserExternalID(String userExternalID) {
		this.m_userExternalID = userExternalID;
	}

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String username) {
		this.m_username = username;
	}

	public int getTaskType() {
		return m_taskType;
	}

	public void setTaskType(int taskType_) {
		this.m_taskType = taskType_;
	}

	public String getLang() {
		return m_lang;
	}

	public void setLang(String lang_) {
		this.m_lang = lang_;
	}

	public String getColour() {
		return m_colour;
	}

	public void setColour(String color_) {
		this.m_colour = color_;
	}

	public int getClientSyncAction() {
		return m_clientSyncAction;
	}

	public void setClientSyncAction(int clientSyncAction_) {
		this.m_clientSyncAction = clientSyncAction_;
	}

	public String getDevicePlatform() {
		return m_devicePlatform;
	}

	public void setDevicePlatform(String value) {
		this.m_devicePlatform = value;
	}

	public String getDeviceModel() {
		return m_deviceModel;
	}

	public void setDeviceModel(String value) {
		this.m_deviceModel = value;
	}

	public String getDeviceVersion() {
		return m_deviceVersion;
	}

	public void setDeviceVersion(String value) {
		this.m_deviceVersion = value;
	}

	public String getSurveyCode() {
		return m_surveyCode;
	}

	public void setSurveyCode(String surveyCode_) {
		m_surveyCode = surveyCode_;
	}

	public String getAlarmName() {
		return m_alarmName;
	}

	/**
	 * Stores the value that getAlarmName returns and that is serialized under ALARMNAME.
	 */
	public void setAlarm(String alarm_) {
		m_alarmName = alarm_;
	}

	public String getAlarmReminder() {
		return m_alarmReminder;
	}

	public void setAlarmReminder(String alarmReminder_) {
		m_alarmReminder = alarmReminder_;
	}

	public int getTimeout() {
		return m_timeout;
	}

	public void setTimeout(int timeout) {
		m_timeout = timeout;
	}

	public int getTimeoutAction() {
		return m_timeoutAction;
	}

	public void setTimeoutAction(int action) {
		m_timeoutAction = action;
	}

	public int getTimeoutState() {
		return m_timeoutState;
	}

	public boolean getTimeoutTriggered() {
		return m_timeoutTriggered;
	}

	public void setTimeoutTriggered(boolean set) {
		m_timeoutTriggered = set;
	}

	public void setTimeoutState(int state) {
		m_timeoutState = state;
	}

	public String getTimeoutForm() {
		return m_timeoutForm;
	}

	public void setTimeoutForm(String formAlias) {
		m_timeoutForm = formAlias;
	}

	public int getBackcheckStatus() {
		return m_backcheckStatus;
	}

	public void setBackcheckStatus(int m_backcheckStatus) {
		this.m_backcheckStatus = m_backcheckStatus;
	}

	public String getBackcheckNotes() {
		return m_backcheckNotes;
	}

	public void setBackcheckNotes(String m_backcheckNotes) {
		this.m_backcheckNotes = m_backcheckNotes;
	}

	public int getMode() {
		return m_mode;
	}

	public void setMode(int mode) {
		this.m_mode = mode;
	}

	public boolean isOffpathEnabled() {
		return m_isOffpathEnabled;
	}

	public void setOffpathEnabled(boolean offpathEnabled) {
		m_isOffpathEnabled = offpathEnabled;
	}

	public Date getLastTouched() {
		return m_lastTouched;
	}

	public void setLastTouched(Date m_lastTouched) {
		this.m_lastTouched = m_lastTouched;
	}

	public Date getCompleted() {
		return m_completed;
	}

	public void setCompleted(Date m_completed) {
		this.m_completed = m_completed;
	}

	/**
	 * Equal when project id and response id match, whatever the revision, state or other fields,
	 * so two revisions of one response compare equal.
	 */
	@Override
	public boolean equals(Object other) {

		if (other == this)
			return true;
		if (!(other instanceof Response))
			return false;
		Response rsp = (Response) other;

		return (rsp.m_projectID == m_projectID) && (rsp.m_responseID == m_responseID);

	}

	/**
	 * Product of the two ids. This is consistent with equals because equal objects share both ids.
	 * Distinct pairs can collide: response 2 in project 3 and response 3 in project 2 both hash to
	 * 6, and any id of 0 gives 0.
	 */
	@Override
	public int hashCode() {
		return getResponseID() * getProjectID();
	}

	/**
	 * Linear scan that returns true on the first entry equal to m_state. An empty array gives
	 * false. For example, a response in state OPEN (1) tested against {COMPLETED, DISQUALIFIED}
	 * ({2, 3}) gives false.
	 */
	public boolean inState(int[] states) {
		for (int i = 0; i < states.length; i++) {
			if (states[i] == m_state)
				return true;
		}
		return false;
	}

	/**
	 * Same scan as inState, applied to m_clientSyncAction; an empty array gives false.
	 */
	public boolean inClientSyncState(int[] syncActions) {
		for (int i = 0; i < syncActions.length; i++) {
			if (syncActions[i] == m_clientSyncAction)
				return true;
		}
		return false;
	}

	/**
	 * Accepts either a parser at the very start of a document holding one RESPONSE, or one already
	 * positioned on a RESPONSE start tag inside a larger document. In the nested case the parser
	 * is left on RESPONSE's end tag for the caller to continue from.
	 */
	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		String tag;
		// The start event decides whether this call also owns the document start and end.
		boolean rootNode = parser.getEventType() == XmlPullParser.START_DOCUMENT;

		if (rootNode) {
			parser.require(XmlPullParser.START_DOCUMENT, null, null);
			parser.next();
		}

		// Throws XmlPullParserException unless the current event is the RESPONSE start tag.
		parser.require(XmlPullParser.START_TAG, null, RESPONSE);
		// nextTag skips whitespace and stops at the next start or end tag. The loop ends on the
		// first end tag, which should be RESPONSE's. Children may come in any order, and a
		// repeated child overwrites the earlier value.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			tag = parser.getName();
			// Numeric children go through Integer.parseInt. Empty or non-numeric text throws
			// NumberFormatException out of parse, leaving the fields read so far already set.
			if (tag.equalsIgnoreCase(RESPONSE_ID)) {
				m_responseID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_REVISION)) {
				m_revision = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_PROJECT_ID)) {
				m_projectID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_PROJECT_REVISION)) {
				m_projectRevision = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_NAME)) {
				m_name = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_TASK_ID)) {
				m_taskID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_CREATED)) {
				// Only the string is stored here. The Date fields stay as they were, and
				// getCreated and getModified parse the strings on demand.
				m_createdIsoDate = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_MODIFIED)) {
				m_modifiedIsoDate = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_ELAPSED)) {
				m_elapsed = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_COMMENT)) {
				m_comment = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_STATE)) {
				m_state = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_EXTERNAL_ID)) {
				m_externalID = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_CLIENT_ID)) {
				m_clientID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_LANG)) {
				m_lang = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_TASK_TYPE)) {
				m_taskType = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_RECIEVED)) {
				// Unlike created and modified, the received time is converted to a Date
				// immediately.
				m_recieved = IsoDate.stringToDate(parser.nextText(),
						IsoDate.DATE_TIME);
			} else if (tag.equalsIgnoreCase(RESPONSE_USERNAME)) {
				m_username = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_USER_EXTERNAL_ID)) {
				m_userExternalID = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_DEVICE_PLATFORM)) {
				m_devicePlatform = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_DEVICE_MODEL)) {
				m_deviceModel = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_DEVICE_VERSION)) {
				m_deviceVersion = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_CLIENT_BUILD)) {
				m_clientBuild = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_SURVEYCODE)) {
				m_surveyCode = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_ALARM_NAME)) {
				m_alarmName = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_ALARM_REMINDER)) {
				m_alarmReminder = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_BACKCHECK_STATUS)) {
				m_backcheckStatus = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(RESPONSE_BACKCHECK_NOTES)) {
				m_backcheckNotes = parser.nextText();
			} else if (tag.equalsIgnoreCase(RESPONSE_LAST_TOUCHED)) {
				m_lastTouched = IsoDate.stringToDate(parser.nextText(),
						IsoDate.DATE_TIME);
			} else if (tag.equalsIgnoreCase(RESPONSE_COLOUR)) {
				m_colour = parser.nextText();
			}  else if (tag.equalsIgnoreCase(RESPONSE_COMPLETED)) {
				m_completed = IsoDate.stringToDate(parser.nextText(),
						IsoDate.DATE_TIME);
			} else {
				// Unrecognised elements go to GeneralUtils.parserSkipTag. The require below then
				// expects the parser to sit on that element's end tag.
				GeneralUtils.parserSkipTag(parser);
			}
			// Checks that each branch consumed its child exactly up to the child's own end tag,
			// and throws otherwise.
			parser.require(XmlPullParser.END_TAG, null, tag);

		}
		// Confirms that the end tag which stopped the loop belongs to RESPONSE and not to some
		// stray element.
		parser.require(XmlPullParser.END_TAG, null, RESPONSE);
		if (rootNode) {
			// For a standalone document, steps past RESPONSE and demands END_DOCUMENT, so trailing
			// elements cause an exception.
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		}
	}

	/**
	 * Writes a fixed sequence of children. Sync action, timeout data, mode and the off-path flag
	 * are not included. Name, comment, external id and colour are written through
	 * serializeCDATATag.
	 */
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, RESPONSE);
		GeneralUtils.serializeTag(serializer, RESPONSE_ID, m_responseID);
		GeneralUtils.serializeTag(serializer, RESPONSE_REVISION, m_revision);
		GeneralUtils.serializeTag(serializer, RESPONSE_PROJECT_ID, m_projectID);
		GeneralUtils.serializeTag(serializer, RESPONSE_PROJECT_REVISION,
				m_projectRevision);
		GeneralUtils.serializeTag(serializer, RESPONSE_TASK_ID, m_taskID);
		GeneralUtils.serializeTag(serializer, RESPONSE_STATE, m_state);
		// The ISO strings are written, not the Date fields. A time set only on m_created, as
		// deserialize does, appears here only if m_createdIsoDate was also filled.
		GeneralUtils.serializeTag(serializer, RESPONSE_CREATED, m_createdIsoDate);
		GeneralUtils.serializeTag(serializer, RESPONSE_MODIFIED,
				m_modifiedIsoDate);
		GeneralUtils.serializeTag(serializer, RESPONSE_ELAPSED, m_elapsed);
		GeneralUtils.serializeCDATATag(serializer, RESPONSE_NAME, m_name);
		GeneralUtils.serializeCDATATag(serializer, RESPONSE_COMMENT, m_comment);
		GeneralUtils.serializeCDATATag(serializer, RESPONSE_EXTERNAL_ID,
				m_externalID);
		GeneralUtils.serializeTag(serializer, RESPONSE_CLIENT_ID, m_clientID);
		GeneralUtils.serializeTag(serializer, RESPONSE_LANG, m_lang);
		GeneralUtils.serializeTag(serializer, RESPONSE_TASK_TYPE, m_taskType);
		GeneralUtils.serializeTag(serializer, RESPONSE_RECIEVED, m_recieved);
		GeneralUtils.serializeTag(serializer, RESPONSE_USERNAME, m_username);
		GeneralUtils.serializeTag(serializer, RESPONSE_USER_EXTERNAL_ID,
				m_userExternalID);
		GeneralUtils.serializeCDATATag(serializer, RESPONSE_COLOUR, m_colour);
		GeneralUtils.serializeTag(serializer, RESPONSE_DEVICE_PLATFORM,
				m_devicePlatform);
		GeneralUtils.serializeTag(serializer, RESPONSE_DEVICE_MODEL,
				m_deviceModel);
		GeneralUtils.serializeTag(serializer, RESPONSE_DEVICE_VERSION,
				m_deviceVersion);
		GeneralUtils
				.serializeTag(serializer, RESPONSE_CLIENT_BUILD, m_clientBuild);
		GeneralUtils.serializeTag(serializer, RESPONSE_SURVEYCODE, m_surveyCode);

		GeneralUtils.serializeTag(serializer, RESPONSE_ALARM_NAME, m_alarmName);
		GeneralUtils.serializeTag(serializer, RESPONSE_ALARM_REMINDER,
				m_alarmReminder);
		GeneralUtils.serializeTag(serializer, RESPONSE_BACKCHECK_STATUS,
				m_backcheckStatus);
		GeneralUtils.serializeTag(serializer, RESPONSE_BACKCHECK_NOTES,
				m_backcheckNotes);
		GeneralUtils.serializeTag(serializer, RESPONSE_LAST_TOUCHED,
				m_lastTouched);
		GeneralUtils.serializeTag(serializer, RESPONSE_COMPLETED,
				m_completed);
		serializer.endTag(null, RESPONSE);
	}

	@Override
	public void serialize(DataOutput out, int version) throws IOException {

		// The body is built in memory first so that its byte count can be written before it as an
		// int. deserialize relies on that prefix to read exactly one record.
		ByteArrayOutputStream byteBufferStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteBufferStream);

		// The order of writes is the format. deserialize reads the same fields in the same order
		// with no tags, so any change here must be mirrored there.
		dataOutputStream.writeInt(m_responseID);
		dataOutputStream.writeInt(m_projectID);
		dataOutputStream.writeInt(m_projectRevision);
		dataOutputStream.writeInt(m_taskID);

		GeneralUtils.serializeDate(dataOutputStream, m_created);
		GeneralUtils.serializeDate(dataOutputStream, m_modified);

		dataOutputStream.writeInt(m_elapsed);

		dataOutputStream.writeUTF(m_name);
		dataOutputStream.writeUTF(m_comment);
		dataOutputStream.writeInt(m_state);
		dataOutputStream.writeUTF(m_externalID);
		dataOutputStream.writeInt(m_clientID);

		// Later fields are appended so older readers can stop early
		dataOutputStream.writeUTF(m_createdIsoDate);
		// From here on, each group matches one available() check in deserialize. A new field must
		// be appended after the last group and read under its own check.
		dataOutputStream.writeUTF(m_modifiedIsoDate);
		dataOutputStream.writeUTF(m_clientBuild);

		dataOutputStream.writeInt(m_revision);
		dataOutputStream.writeUTF(m_username);
		dataOutputStream.writeUTF(m_userExternalID);
		dataOutputStream.writeUTF(m_lang);
		dataOutputStream.writeInt(m_taskType);
		dataOutputStream.writeInt(m_clientSyncAction);
		dataOutputStream.writeUTF(m_colour);

		dataOutputStream.writeUTF(m_devicePlatform);
		dataOutputStream.writeUTF(m_deviceModel);
		dataOutputStream.writeUTF(m_deviceVersion);

		dataOutputStream.writeUTF(m_alarmName);
		dataOutputStream.writeUTF(m_alarmReminder);
		dataOutputStream.writeInt(m_timeout);
		dataOutputStream.writeInt(m_timeoutAction);
		dataOutputStream.writeInt(m_timeoutState);
		dataOutputStream.writeUTF(m_timeoutForm);

		dataOutputStream.writeInt(m_backcheckStatus);
		// A null here is replaced with "" before writeUTF, which would otherwise throw. The
		// replacement also changes the object's own field.
		if(m_backcheckNotes == null) {
			m_backcheckNotes = "";
		}
		dataOutputStream.writeUTF(m_backcheckNotes);

		// writeBoolean adds a single byte as the final field of the body.
		dataOutputStream.writeBoolean(m_isOffpathEnabled);
						
		// The prefix counts only the body bytes. For example, a 120-byte body is emitted as a
		// 4-byte int holding 120 followed by those 120 bytes, 124 bytes in all.
		out.writeInt(byteBufferStream.size());
		out.write(byteBufferStream.toByteArray());

	}

	@Override
	public void deserialize(DataInput in) throws IOException {

		// Reads the length prefix, then exactly that many bytes. readFully throws EOFException if
		// the input ends first, and a negative length throws NegativeArraySizeException.
		byte[] streamData = new byte[in.readInt()];
		in.readFully(streamData);

		// Reading from a private copy makes available() report the bytes left in this record
		// alone. ByteArrayInputStream reports that count exactly, so the checks below cannot run
		// into the next record.
		DataInputStream dataInputStream = new DataInputStream(
				new ByteArrayInputStream(streamData));

		m_responseID = dataInputStream.readInt();
		m_projectID = dataInputStream.readInt();
		m_projectRevision = dataInputStream.readInt();
		m_taskID = dataInputStream.readInt();

		// Only the Date forms are read here. The matching ISO strings come later, in the first
		// optional group.
		m_created = GeneralUtils.deserializeDate(dataInputStream);
		m_modified = GeneralUtils.deserializeDate(dataInputStream);

		m_elapsed = dataInputStream.readInt();
		m_name = dataInputStream.readUTF();
		m_comment = dataInputStream.readUTF();
		m_state = dataInputStream.readInt();
		m_externalID = dataInputStream.readUTF();
		m_clientID = dataInputStream.readInt();

		// Optional blocks, present only in data written by newer versions
		if (dataInputStream.available() > 0) {
			m_createdIsoDate = dataInputStream.readUTF();
			m_modifiedIsoDate = dataInputStream.readUTF();
			m_clientBuild = dataInputStream.readUTF();
		}

		// When absent, the revision stays at its current value, which is 1 on a fresh object.
		if (dataInputStream.available() > 0) {
			m_revision = dataInputStream.readInt();
		}

		// Language and task type arrive in the same group, so when it is absent the language stays
		// "eng" and the task type stays 0 on a fresh object.
		if (dataInputStream.available() > 0) {
			m_username = dataInputStream.readUTF();
			m_userExternalID = dataInputStream.readUTF();
			m_lang = dataInputStream.readUTF();
			m_taskType = dataInputStream.readInt();
		}

		if (dataInputStream.available() > 0) {
			m_clientSyncAction = dataInputStream.readInt();
			m_colour = dataInputStream.readUTF();
		}

		if (dataInputStream.available() > 0) {
			m_devicePlatform = dataInputStream.readUTF();
			m_deviceModel = dataInputStream.readUTF();
			m_deviceVersion = dataInputStream.readUTF();
		}

		if (dataInputStream.available() > 0) {
			m_alarmName = dataInputStream.readUTF();
			m_alarmReminder = dataInputStream.readUTF();
		}

		if (dataInputStream.available() > 0) {
			m_timeout = dataInputStream.readInt();
			m_timeoutAction = dataInputStream.readInt();
			m_timeoutState = dataInputStream.readInt();
			m_timeoutForm = dataInputStream.readUTF();
		}

		

		// When this group is absent, the backcheck status and notes keep their defaults of 0 and
		// "".
		if (dataInputStream.available() > 0) {
			m_backcheckStatus = dataInputStream.readInt();
			m_backcheckNotes = dataInputStream.readUTF();
		}

		// When the record ends before this byte, off-path stays at its current value, which is
		// true on a fresh object.
		if (dataInputStream.available() > 0) {
			m_isOffpathEnabled = dataInputStream.readBoolean();
		}
	}
}
