package com.jaltalor.soda.common;

import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectRevision;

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

public class Task implements XmlSerializable, BinarySerializable {

	// task types
	public static final int TYPE_MANAGE = 100;
	public static final int TYPE_DESIGN = 200;
	public static final int TYPE_TRANSLATE = 300;
	public static final int TYPE_RESPOND = 400;
	public static final int TYPE_INTERVIEW = 350;
	public static final int TYPE_TEST = 600;
	public static final int TYPE_BACKCHECK = 800;
	public static final int TYPE_DATA_MANAGE = 700;
	public static final int TYPE_DATA_VIEW = 710;

	public static final String TASK_ID = "ID";
	public static final String TASK_TYPE = "TYPE";
	public static final String TASK_NAME = "NAME";
	public static final String TASK_DESCRIPTION = "DESCRIPTION";
	public static final String TASK_PRIORITY = "PRIORITY";
	public static final String TASK_OWNER = "OWNER";
	public static final String TASK_USER = "USER";
	public static final String TASK_START = "START";
	public static final String TASK_END = "END";
	public static final String TASK_COMPLETED = "COMPLETED";
	public static final String TASK_DISSMISSIBLE = "DISMISSIBLE";
	public static final String TASK_SURVEY_CODE = "SURVEYCODE";
	public static final String TASK = "TASK";

	public static final int STATE_AVAILABLE = 0;
	public static final int STATE_LIVE = 1;
	public static final int STATE_ACTIVE = 2;
	public static final int STATE_FUTURE = 3;
	public static final int STATE_PAST = 4;
	public static final int STATE_DISABLED = 5;
	public static final int STATE_USER_CANCELLED = 6;
	public static final int STATE_OVER_QUOTA = 7;
	public static final int STATE_WILL_REMOVED_FROM_DEVICE = 8;

	
	public static final int PROJECT_DOWNLOAD_STATUS_NONE = 0;
	public static final int PROJECT_DOWNLOAD_STATUS_DOWNLOADED = 1;
	public static final int PROJECT_DOWNLOAD_STATUS_COMPLETED = 2;
	
	private int taskID = 0;
	private int type = 0;
	private String name = "";
	private String description = "";
	private int priority = 0;
	private int ownerID = 0;
	private String ownerUsername = "";
	private Date start = null;
	private Date end = null;
	private int completed = 0;

	private int responseQuota = 0;
	private int responseCount = 0;
	private int openResponses = 0;

	private String surveyCode = "";

	private int groupNum = 1;

	// one of the PROJECT_DOWNLOAD_STATUS_* values
	private int projectDownloadStatus = 0;

	private Project project = null;
	private ProjectRevision projectRevision = null;

	public Task() {
	}

	
	
	/**
	 * @return the projectDownloadStatus
	 */
	public int getProjectDownloadStatus() {
		return projectDownloadStatus;
	}



	/**
	 * @param projectDownloadStatus the projectDownloadStatus to set
	 */
	public void setProjectDownloadStatus(int projectDownloadStatus) {
		this.projectDownloadStatus = projectDownloadStatus;
	}



	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}


	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return the ownerID
	 */
	public int getOwnerID() {
		return ownerID;
	}
	/**
	 * @param ownerID the ownerID to set
	 */
	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	/**
	 * @return the ownerUsername
	 */
	public String getOwnerUsername() {
		return ownerUsername;
	}
	/**
	 * @param ownerUsername the ownerUsername to set
	 */
	public void setOwnerUsername(String ownerUsername) {
		this.ownerUsername = ownerUsername;
	}
	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(Date start) {
		this.start = start;
	}
	/**
	 * @return the taskID
	 */
	public int getTaskID() {
		return taskID;
	}
	/**
	 * @param taskID the taskID to set
	 */
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the openResponses
	 */
	public int getOpenResponses() {
		return openResponses;
	}

	/**
	 * @param openResponses the openResponses to set
	 */
	public void setOpenResponses(int openResponses) {
		this.openResponses = openResponses;
	}

	/**
	 * @return the completed
	 */
	public int getCompleted() {
		return completed;
	}

	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(int completed) {
		this.completed = completed;
	}

	/**
	 * @return the responseQuota
	 */
	public int getResponseQuota() {
		return responseQuota;
	}

	/**
	 * @param responseQuota the responseQuota to set
	 */
	public void setResponseQuota(int responseQuota) {
		this.responseQuota = responseQuota;
	}

	/**
	 * @return the responseCount
	 */
	public int getResponseCount() {
		return responseCount;
	}

	/**
	 * @param responseCount the responseCount to set
	 */
	public void setResponseCount(int responseCount) {
		this.responseCount = responseCount;
	}

	/**
	 * @return the surveyCode
	 */
	public String getSurveyCode() {
		return surveyCode;
	}
	/**
	 * @param surveyCode the surveyCode to set
	 */
	public void setSurveyCode(String surveyCode) {
		this.surveyCode = surveyCode;
	}


	/**
	 * @return the groupNum
	 */
	public int getGroupNum() {
		return groupNum;
	}

	/**
	 * @param groupNum the groupNum to set
	 */
	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	/**
	 * @return the project
	 */
	public Project getProject() {
		return project;
	}

	/**
	 * @param project the project to set
	 */
	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * @return the projectRevision
	 */
	public ProjectRevision getProjectRevision() {
		return projectRevision;
	}

	/**
	 * @param projectRevision the projectRevision to set
	 */
	public void setProjectRevision(ProjectRevision projectRevision) {
		this.projectRevision = projectRevision;
	}

	/**
	 * TYPE_RESPOND and TYPE_INTERVIEW count as respond types; every other value returns false.
	 */
	public static boolean isRespondTask(int taskType) {
		switch (taskType) {
		case TYPE_RESPOND:
		case TYPE_INTERVIEW:
			return true;
		default: 
			return false;
		}
	}
	
	/**
	 * Returns true for the manage, design, translate, test and data-manage types. It returns false
	 * for respond, interview, backcheck and data-view.
	 */
	public static boolean isTestTask(int taskType) {
		switch (taskType) {
		case TYPE_MANAGE:
		case TYPE_DESIGN:
		case TYPE_TRANSLATE:
		case TYPE_TEST:
		case TYPE_DATA_MANAGE:
			return true;
		default: 
			return false;
		}
	}	
	
	/**
	 * Two tasks are equal when their taskID matches, whatever their other fields. So tasks with
	 * the default ID 0 all count as equal, and hashCode agrees by returning the ID.
	 */
	public boolean equals(Object obj) {
		return 	(this == obj)||
		((obj instanceof Task) &&
				(this.getTaskID()==((Task)obj).getTaskID()));
	}

	/**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return this.getTaskID();
    }
	// interfaces
	public void parse(XmlPullParser parser) 
	throws XmlPullParserException, IOException {
		// Child tags are matched case-insensitively, and unknown children are skipped. OWNER sets
		// only ownerID, so ownerUsername is never read from XML.
		parser.require(XmlPullParser.START_TAG, null, TASK);

		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equalsIgnoreCase(TASK_ID)) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// the parse stops there.
				taskID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(TASK_TYPE)) {
				type = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(TASK_NAME)) {
				name = parser.nextText();
			} else if (tag.equalsIgnoreCase(TASK_DESCRIPTION)) {
				description = parser.nextText();
			} else if (tag.equalsIgnoreCase(TASK_PRIORITY)) {
				priority = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(TASK_OWNER)) {
				ownerID = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(TASK_START)) {
				start = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else if (tag.equalsIgnoreCase(TASK_END)) {
				end = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else if (tag.equalsIgnoreCase(TASK_COMPLETED)) {
				completed = Integer.parseInt(parser.nextText());
			} else if (tag.equalsIgnoreCase(TASK_SURVEY_CODE)) {
				surveyCode = parser.nextText();
			} else if (tag.equalsIgnoreCase("PROJECT")) {
				project = new Project();
				project.parse(parser);
			} else if (tag.equalsIgnoreCase("PROJECTREVISION")) {
				projectRevision = new ProjectRevision();
				projectRevision.parse(parser);
			} else {
				GeneralUtils.parserSkipTag(parser);
			}

			// Every branch, the nested project parsers included, must leave the parser on the
			// child's end tag.
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		parser.require(XmlPullParser.END_TAG, null, TASK);
	}

	/**
	 * The XML form leaves out ownerUsername, responseQuota, responseCount, openResponses, groupNum
	 * and projectDownloadStatus. These values survive only in the binary form.
	 */
	public void serialize(XmlSerializer serializer) 
	throws IOException {
		serializer.startTag(null, TASK);
		GeneralUtils.serializeTag(serializer, TASK_ID, taskID, 0);
		GeneralUtils.serializeTag(serializer, TASK_TYPE, type, 0);
		GeneralUtils.serializeCDATATag(serializer, TASK_NAME, name);
		GeneralUtils.serializeTag(serializer, TASK_PRIORITY, priority, 0);
		GeneralUtils.serializeTag(serializer, TASK_OWNER, ownerID, 0);
		GeneralUtils.serializeTag(serializer, TASK_START, start);
		GeneralUtils.serializeTag(serializer, TASK_END, end);
		GeneralUtils.serializeTag(serializer, TASK_COMPLETED, completed);
		GeneralUtils.serializeCDATATag(serializer, TASK_DESCRIPTION, getDescription());
		GeneralUtils.serializeTag(serializer, TASK_SURVEY_CODE, getSurveyCode(), "");
		if (project!=null) {
			project.serialize(serializer);
		}
		if (projectRevision != null) {
			projectRevision.serialize(serializer);
		}
		serializer.endTag(null, TASK);
	}

	/**
	 * Writes the scalar fields into a separate buffer and prefixes the result with its byte
	 * length. A reader can then tell where the scalars end, even when it expects fewer trailing
	 * fields. The project and revision follow the buffer, each behind a presence flag.
	 */
	public void serialize(DataOutput out, int version) throws IOException {
		// first create a byte array and write everything to this array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(taskID);
		dos.writeInt(type);
		dos.writeUTF(name);
		dos.writeUTF(description);
		dos.writeInt(priority);
		dos.writeInt(ownerID);
		dos.writeUTF(ownerUsername);
		GeneralUtils.serializeDate(dos, start);
		GeneralUtils.serializeDate(dos, end);
		dos.writeInt(completed);
		dos.writeInt(responseQuota);
		dos.writeInt(responseCount);
		dos.writeInt(openResponses);
		// The last three scalars must keep this order and stay at the end of the buffer.
		// deserialize reads them only while bytes remain, so a new field can be appended only
		// after projectDownloadStatus.
		dos.writeUTF(surveyCode);
		dos.writeInt(projectDownloadStatus);
		// write the length of the array to the output stream and append the array
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
		if (project!=null) {
			out.writeBoolean(true);
			project.serialize(out, version);
		} else {
			out.writeBoolean(false);
		}
		if (projectRevision!=null) {
			out.writeBoolean(true);
			projectRevision.serialize(out, version);
		} else {
			out.writeBoolean(false);
		}
	}

	/**
	 * Reads the layout written by serialize(DataOutput, int). The length prefix comes first and a
	 * negative value fails at array allocation. Short input throws EOFException from readFully.
	 */
	public void deserialize(DataInput in) throws IOException {
		// get the length of the serialized byte array and read the byte array to buf
		int len = in.readInt();
		byte[] buf = new byte[len];
		in.readFully(buf);

		// deserialize values from the byte array
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);        
		taskID = dis.readInt();
		type = dis.readInt();
		name = dis.readUTF();
		description = dis.readUTF();
		priority = dis.readInt();
		ownerID = dis.readInt();
		ownerUsername = dis.readUTF();
		start = GeneralUtils.deserializeDate(dis);
		end = GeneralUtils.deserializeDate(dis);
		completed = dis.readInt();
		responseQuota = dis.readInt();
		responseCount = dis.readInt();
		// the following values may be missing and need to be checked for existence
		if (dis.available()>0) {
			openResponses = dis.readInt();
		}
		if (dis.available()>0) {
			surveyCode = dis.readUTF();
		}
		if (dis.available()>0) {
			projectDownloadStatus = dis.readInt();
		}
		
		// now read the project and project revision information
		boolean projectAvailable = in.readBoolean();
		if (projectAvailable) {
			project = new Project();
			project.deserialize(in);
		} else {
			project = null;
		}
		boolean projectRevisionAvailable = in.readBoolean();
		if (projectRevisionAvailable) {
			projectRevision = new ProjectRevision();
			projectRevision.deserialize(in);
		} else {
			projectRevision = null;
		}
	}
}
