package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Query filter for responses, kept as one boolean per allowed value. Each group of flags (states,
 * sync actions, modes, task types, archive states) turns into an int code array through its
 * getter, and the XML form keeps only the flags that are set.
 */
public class ResponseQuery extends PagedQuery implements XmlSerializable, BinarySerializable, Serializable
{


	// Potential response states
	private boolean complete = false;
	private boolean terminated = false;
	private boolean disqualified	 = false;
	private boolean open 	 = false;

	// Potential synchronization actions
	private boolean syncActionNone = false;
	private boolean syncActionUploadAndKeep = false;
	private boolean syncActionUploadAndRemove = false;

	// Potential survey modes
	private boolean modeLive  = false;
	private boolean modeTest  = false;


	// Potential task types
	private boolean manage 	  = false;
	private boolean design 	  = false;
	private boolean dataManage = false;
	private boolean dataView = false;
	private boolean translate = false;
	private boolean interview      = false;
	private boolean respond    = false;
	private boolean test      = false;
	private boolean backcheck = false;


    private Date createdStart 	= null;
	private Date createdEnd   	= null;
	private Date modifiedStart	= null;
	private Date modifiedEnd  	= null;
	private Date receivedStart 	= null;
	private Date receivedEnd   	= null;
	private Date completedStart 	= null;
	private Date completedEnd   	= null;


	private int startResponseID = 0;
	private int endResponseID = 0;
	private int maxResults = 0;
	private int orderBy = 0;

	private String userName = null;
	private String userNameStartsWith = null;
	private String userNameContains = null;
	private String userNames = null;

	private String responseID = "";
	private String responseName = "";

	private Vector responseBackcheckStatus = new Vector();

	/**
	 * -1 is the starting value, while the other ID fields start at 0.
	 */
	private int specificResponseID = -1;

	//Archive State included
	private boolean archive_active = false;
	private boolean archive_warning = false;
	private boolean archive_softdeleted = false;
	private boolean archive_harddeleted = false;
	private boolean archive_neverexpire = false;
	public static final short ARCHIVE_STATUS_ACTIVE = 0;
    public static final short ARCHIVE_STATUS_NEVER_EXPIRE = 1;
    public static final short ARCHIVE_STATUS_ARC_WARNING = 2;
	public static final short ARCHIVE_STATUS_SOFT_DELETED = 3;
	public static final short ARCHIVE_STATUS_HARD_DELETED = 4;



	/**
	 * Values used by orderBy. The field itself accepts any int without checking.
	 */
	public static final int ORDER_BY_NONE = 0;
	public static final int ORDER_BY_RESPONSE_ID = 1;
	public static final int ORDER_BY_RECEIVED = 2;
	public static final int ORDER_BY_RECEIVED_DESC = 3;
	public static final int ORDER_BY_RECEIVED_ASC = 4;


	public static final String RESPONSE_QUERY_complete = "complete";
	public static final String RESPONSE_QUERY_terminated = "terminated";
	public static final String RESPONSE_QUERY_disqualified = "disqualified";
	public static final String RESPONSE_QUERY_open = "open";

	public static final String RESPONSE_QUERY_manage= "manage";
	public static final String RESPONSE_QUERY_design = "design";
	public static final String RESPONSE_QUERY_dataManage = "dataManage";
	public static final String RESPONSE_QUERY_dataView = "dataView";
	public static final String RESPONSE_QUERY_translate = "translate";
	public static final String RESPONSE_QUERY_interview = "interview";
	public static final String RESPONSE_QUERY_respond = "respond";
	public static final String RESPONSE_QUERY_test = "test";
	public static final String RESPONSE_QUERY_backcheck = "backcheck";

	public static final String RESPONSE_QUERY_CREATED_START = "CREATEDSTART";
	public static final String RESPONSE_QUERY_CREATED_END = "CREATEDEND";
	public static final String RESPONSE_QUERY_MODIFIED_START = "MODIFIEDSTART";
	public static final String RESPONSE_QUERY_MODIFIED_END = "MODIFIEDEND";
	public static final String RESPONSE_QUERY_RECIEVED_START = "RECIEVEDSTART";
	public static final String RESPONSE_QUERY_RECIEVED_END = "RECIEVEDEND";

	public static final String RESPONSE_QUERY_MAX_RESULTS = "MAXRESULTS";
	public static final String RESPONSE_QUERY_START_RESPONSE_ID = "STARTRESPONESID";
	public static final String RESPONSE_QUERY_ORDER_BY = "ORDERBY";

	public static final String RESPONSE_QUERY = "RESPONSEQUERY";
	public static final String RESPONSE_QUERY_invite_accepted = "invite_accepted";


	public ResponseQuery()
	{
	}

	/**
	 * Enables all four states and leaves the task, mode and archive flags false.
	 */
	public static ResponseQuery allStatesQuery()
	{
		ResponseQuery q = new ResponseQuery();
		q.complete = true;
		q.terminated = true;
		q.disqualified = true;
		q.open = true;
		return q;
	}

	/**
	 * Same as allStatesQuery but without open.
	 */
	public static ResponseQuery allClosedStatesQuery() {
		ResponseQuery q = new ResponseQuery();
		q.complete = true;
		q.terminated = true;
		q.disqualified = true;
		return q;
	}


	/**
	 * The three closed states, limited to test mode.
	 */
	public static ResponseQuery allTestResponses(){
		ResponseQuery q = new ResponseQuery();
		q.complete = true;
		q.terminated = true;
		q.disqualified = true;
		q.modeTest=true;
		return q;
	}

	/**
	 * The three closed states, limited to live mode.
	 */
	public static ResponseQuery allLiveResponses(){
		ResponseQuery q = new ResponseQuery();
		q.complete = true;
		q.terminated = true;
		q.disqualified = true;
		q.modeLive = true;
		return q;
	}


	/**
	 * Enables the seven task flags set below. dataManage and dataView stay false.
	 */
	public static ResponseQuery allTasksQuery()
	{
		ResponseQuery q = new ResponseQuery();
		q.manage = true;
		q.design = true;
		q.translate = true;
		q.interview = true;
		q.respond = true;
		q.test = true;
		q.backcheck = true;
		return q;
	}


	/**
	 * True only when all four states are set.
	 */
	public boolean allResponseStates()
	{
		return this.complete && this.terminated && this.disqualified && this.open;
	}

	/**
	 * True when at least one state is set.
	 */
	public boolean hasResponseStates()
	{
		// Return true if any of the states are queried.
		return this.complete || this.terminated || this.disqualified || this.open;
	}


	/**
	 * Sets active, warning and never expire without clearing the deleted flags, so it adds to
	 * whatever was already set.
	 */
	public void setArchiveStatesActiveProjectsOnly()
	{
		this.archive_active = true;
		this.archive_warning = true;
		this.archive_neverexpire = true;
	}

	/**
	 * Sets both deleted flags without clearing the others.
	 */
	public void setArchiveStatesDeletedProjectsOnly(){
		this.archive_softdeleted = true;
		this.archive_harddeleted = true;
	}


	public void setArchiveStates(int[] states)
	{
		// All five flags are reset before the array is applied. Codes outside 0 to 4 are ignored,
		// and an empty array leaves every archive flag false.
		this.archive_active = false;
		this.archive_warning = false;
		this.archive_softdeleted = false;
		this.archive_harddeleted = false;
		this.archive_neverexpire = false;
		for (int i = 0; i < states.length; i++)
		{
			switch(states[i])
			{
			case ARCHIVE_STATUS_ACTIVE:
				this.archive_active = true;
				break;
			case ARCHIVE_STATUS_NEVER_EXPIRE:
				this.archive_neverexpire = true;
				break;
			case ARCHIVE_STATUS_ARC_WARNING:
				this.archive_warning=true;
				break;
			case ARCHIVE_STATUS_SOFT_DELETED:
				this.archive_softdeleted = true;
				break;
			case ARCHIVE_STATUS_HARD_DELETED:
				this.archive_harddeleted = true;
				break;
			default:
			}
		}
	}

	public int[] getArchiveStates()
	{

		// Five slots, one per archive flag. The order is active, warning, soft deleted, hard
		// deleted, never expire, so active plus never expire gives {0, 1}.
		int[] temp = new int[5];
		int index = 0;

		if (this.archive_active)
			temp[index++] = ARCHIVE_STATUS_ACTIVE;
		if (this.archive_warning)
			temp[index++] = ARCHIVE_STATUS_ARC_WARNING;
		if (this.archive_softdeleted)
			temp[index++] = ARCHIVE_STATUS_SOFT_DELETED;
		if (this.archive_harddeleted)
			temp[index++] = ARCHIVE_STATUS_HARD_DELETED;
		if (this.archive_neverexpire)
			temp[index++] = ARCHIVE_STATUS_NEVER_EXPIRE;

		int[] states = new int[index];
		if (index > 0)
		{
			System.arraycopy(temp, 0, states, 0, index);
		}
		return states;
	}


	public int[] getResponseStates()
	{

		// Four slots, one per state flag. The result is trimmed to the number of flags set, so
		// with no flags set it is an empty array, not null.
		int[] temp = new int[4];
		int index = 0;

		// The codes are complete=2, terminated=4, disqualified=3, open=1. They are emitted in
		// field order, not numeric order, so complete plus open gives {2, 1}.
		if (this.complete)
			temp[index++] = 2;
		if (this.terminated)
			temp[index++] = 4;
		if (this.disqualified)
			temp[index++] = 3;
		if (this.open)
			temp[index++] = 1;

		int[] states = new int[index];
		if (index > 0)
		{
			System.arraycopy(temp, 0, states, 0, index);
		}
		return states;
	}


	public void setResponseStates(int[] states)
	{
		// All four flags are cleared first, so the array replaces the previous selection. An empty
		// array clears everything, unknown codes are ignored, and repeated codes have no extra
		// effect.
		this.complete = false;
		this.terminated = false;
		this.disqualified = false;
		this.open = false;

		for (int i = 0; i < states.length; i++)
		{
			switch(states[i])
			{
			case 2:
				this.complete = true;
				break;
			case 3:
				this.disqualified = true;
				break;
			case 1:
				this.open = true;
				break;

			case 4:
				this.terminated = true;
				break;

			}
		}
	}

	public boolean isBackcheckStatusQuery(){
		// An empty list, or any negative status in it, makes this false.
		if(this.responseBackcheckStatus.size()>0){
			for(int i=0;i<responseBackcheckStatus.size();i++){
				if( ((Integer)responseBackcheckStatus.elementAt(i)).intValue() <0){
					return false;
				}
			}
			return true;
		}else{
			return false;
		}

	}

	public void clearBackcheckStatus(){
		this.responseBackcheckStatus.removeAllElements();
	}

	public void addBackcheckStatus(int status){
		// Querying status 1 also includes status 0
		if(status == 1){
			this.responseBackcheckStatus.addElement(new Integer(0));
		}
		this.responseBackcheckStatus.addElement(new Integer(status));
	}

	/**
	 * True when 0 is in the list, which any call to addBackcheckStatus(1) causes.
	 */
	public boolean getBackcheckNull(){
		for(int i=0;i<responseBackcheckStatus.size();i++){
			if( ((Integer)responseBackcheckStatus.elementAt(i)).intValue() == 0)
				return true;
		}
		return false;

	}

	public Integer[] getBackcheckStatus()
	{

		// A new array is built on each call, so changing it does not change the query's list.
		Integer[] temp = new Integer[this.responseBackcheckStatus.size()];

		for(int i=0;i<this.responseBackcheckStatus.size();i++){
			temp[i]=(Integer) this.responseBackcheckStatus.elementAt(i);
		}
		return temp;
	}

	public boolean allTaskTypes()
	{
		// Checks only the seven flags named here.
		return this.manage && this.design && this.translate && this.interview && this.respond && this.test && this.backcheck;
	}

	public boolean hasTaskTypes()
	{
		// True when any of the seven flags named here is set.
		return this.manage || this.design || this.translate || this.interview || this.respond|| this.test || this.backcheck;
	}

	public boolean allModes()
	{
		return this.modeLive && this.modeTest;
	}
	public boolean hasModes(){
		return this.modeLive || this.modeTest;
	}

	public int[] getModes(){
		// The codes are live=1 and test=2. Both flags set gives {1, 2}, and neither gives an empty
		// array.
		int[] temp = new int[2];
		int index = 0;

		if (this.modeLive)
			temp[index++] = 1;
		if (this.modeTest)
			temp[index++] = 2;

		int[] types = new int[index];
		if (index > 0)
		{
			System.arraycopy(temp, 0, types, 0, index);
		}
		return types;
	}

	public int[] getTaskTypes()
	{
		// Nine slots, one per task flag. The codes are manage=100, design=200, dataManage=700,
		// dataView=710, translate=300, interview=350, respond=400, test=600, backcheck=800. For
		// example, manage plus test gives {100, 600}.
		int[] temp = new int[9];
		int index = 0;

		if (this.manage)
			temp[index++] = 100;
		if (this.design)
			temp[index++] = 200;
		if (this.dataManage)
			temp[index++] = 700;
		if (this.dataView)
			temp[index++] = 710;
		if (this.translate)
			temp[index++] = 300;
		if (this.interview)
			temp[index++] = 350;
		if (this.respond)
			temp[index++] = 400;
		if (this.test)
			temp[index++] = 600;
		if (this.backcheck)
			temp[index++] = 800;

		int[] types = new int[index];
		if (index > 0)
		{
			System.arraycopy(temp, 0, types, 0, index);
		}
		return types;
	}


	public void setTaskTypes(int[] types)
	{
		// The flags listed here are cleared before the codes are applied, and unknown codes are
		// ignored.
		this.manage = false;
		this.design = false;
		this.dataManage = false;
		this.dataView = false;
		this.translate = false;
		this.interview = false;
		this.respond = false;
		this.test = false;
		this.backcheck = false;

		for (int i = 0; i < types.length; i++)
		{
			switch(types[i])
			{
			case 100:
				this.manage = true;
				break;

			case 200:
				this.design = true;
				break;

			case 300:
				this.translate = true;
				break;

			case 350:
				this.interview = true;
				break;

			case 400:
				this.respond = true;
				break;
			case 600:
				this.test = true;
				break;
			case 700:
				this.dataManage = true;
				break;
			case 710:
				this.dataView = true;
				break;
			case 800:
				this.backcheck = true;
				break;
			}
		}
	}



	/**
	 * @return Returns the live.
	 */
	public boolean isModeLive() {
		return this.modeLive;
	}
	/**
	 * @param live The live to set.
	 */
	public void setModeLive(boolean live) {
		this.modeLive = live;
	}
	/**
	 * @return Returns the test.
	 */
	public boolean isModeTest() {
		return this.modeTest;
	}
	/**
	 * @param test The test to set.
	 */
	public void setModeTest(boolean test) {
		this.modeTest = test;
	}



	/**
	 * @return Returns the complete.  A flag for querying responses
	 *         with Representative complete status.
	 */
	public boolean isComplete()
	{
		return complete;
	}
	/**
	 * @param complete The complete to set to a value indicating
	 *         that the query will return responses with
	 *         representative complete status.
	 */
	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}
	/**
	 * @return Returns the disqualified.  A flag for querying responses
	 *         with Representative disqualified status.
	 */
	public boolean isDisqualified()
	{
		return disqualified;
	}
	/**
	 * @param disqualified The disqualified to set to a value indicating
	 *         that the query will return responses with
	 *         representative disqualified status.
	 */
	public void setDisqualified(boolean disqualified)
	{
		this.disqualified = disqualified;
	}
	/**
	 * @return Returns the open.  A flag for querying responses
	 *         with Representative open status.
	 */
	public boolean isOpen()
	{
		return open;
	}
	/**
	 * @param open The open to set to a value indicating that the
	 *         query will return responses with representative open status.
	 */
	public void setOpen(boolean open)
	{
		this.open = open;
	}
	/**
	 * @return Returns the terminated.  A flag for querying responses
	 *         with Representative terminated status.
	 */
	public boolean isTerminated()
	{
		return terminated;
	}
	/**
	 * @param terminated The terminated to set to a value indicating
	 *         that the query will return responses with
	 *         representative terminated status.
	 */
	public void setTerminated(boolean terminated)
	{
		this.terminated = terminated;
	}


	/**
	 * @return Returns the design.  A flag for querying design tasks.
	 */
	public boolean isDesign()
	{
		return design;
	}
	/**
	 * @param design The design to set to a value indicating that
	 *         project's design tasks will be part of the result.
	 */
	public void setDesign(boolean design)
	{
		this.design = design;
	}
	/**
	 * @return Returns the interview.  A flag for querying interview tasks.
	 */
	public boolean isInterview()
	{
		return interview;
	}
	/**
	 * @param interview The new interview setting
	 */
	public void setInterview(boolean interview)
	{
		this.interview = interview;
	}
	/**
	 * @return Returns the manage.  A flag for querying manage tasks.
	 */
	public boolean isManage()
	{
		return manage;
	}
	/**
	 * @param manage The manage to set to a value indicating that
	 *         project's manage tasks will be part of the result.
	 */
	public void setManage(boolean manage)
	{
		this.manage = manage;
	}
	/**
	 * @return Returns the createdEnd.  A date field indicating the
	 *         last date of responses to be part of the result.
	 */
	public Date getCreatedEnd()
	{
		return createdEnd;
	}
	/**
	 * @param createdEnd The createdEnd to set to a value indicating
	 *         the last date to be part of the result.
	 */
	public void setCreatedEnd(Date createdEnd)
	{
	    //Must go from beginning of date to end of date
	    if(createdEnd!=null){
    	    // The hour and minute are read in the default time zone, so whether the 23:59 rule
    	    // applies depends on the zone of the machine running this.
    	    Calendar c = Calendar.getInstance();
      		c.setTime(createdEnd);
      		// Only an end time of exactly 23:59 is widened to 23:59:59.999, so the whole final
      		// minute counts as in range. For example, 23:59:00.000 is stored as 23:59:59.999,
      		// while 23:58 or 00:00 is kept unchanged.
      		if(c.get(Calendar.HOUR_OF_DAY)==23 && c.get(Calendar.MINUTE)==59){
      		    c.set(Calendar.SECOND,59);
      		    c.set(Calendar.MILLISECOND,999);
      		}

      	    this.createdEnd = c.getTime();
	    }
	}
	/**
	 * @return Returns the createdStart.  A date field indicating the
	 *         first date of responses to be part of the result.
	 */
	public Date getCreatedStart()
	{
		return createdStart;
	}
	/**
	 * @param createdStart The createdStart to set to a value indicating
	 *         the first response date to be part of the result.
	 */
	public void setCreatedStart(Date createdStart)
	{
		this.createdStart = createdStart;
	}
	/**
	 * @return Returns the modifiedEnd.  A date field indicating the
	 *         last date of responses to be part of the result.
	 */
	public Date getModifiedEnd()
	{
		return modifiedEnd;
	}
	/**
	 * @param modifiedEnd The modifiedEnd to set to a value indicating
	 *         the last date to be part of the result.
	 */
	public void setModifiedEnd(Date modifiedEnd)
	{
	       //Must go from beginning of date to end of date
	    if(modifiedEnd!=null){
    	    Calendar c = Calendar.getInstance();
      		c.setTime(modifiedEnd);
      		if(c.get(Calendar.HOUR_OF_DAY)==23 && c.get(Calendar.MINUTE)==59){
      		    c.set(Calendar.SECOND,59);
      		    c.set(Calendar.MILLISECOND,999);
      		}

      	    this.modifiedEnd = c.getTime();
	    }
	}
	/**
	 * @return Returns the modifiedStart.  A date field indicating the
	 *         first date of responses to be part of the result.
	 */
	public Date getModifiedStart()
	{
		return modifiedStart;
	}
	/**
	 * @param modifiedStart The modifiedStart to set to a value indicating
	 *         the first response date to be part of the result.
	 */
	public void setModifiedStart(Date modifiedStart)
	{
		this.modifiedStart = modifiedStart;
	}
	/**
	 * @return Returns the receivedEnd.  A date field indicating the
	 *         last date of responses to be part of the result.
	 */
	public Date getReceivedEnd()
	{
		return receivedEnd;
	}
	/**
	 * @param receivedEnd The receivedEnd to set to a value indicating
	 *         the last date to be part of the result.
	 */
	public void setReceivedEnd(Date receivedEnd)
	{
		// Same 23:59 widening as setCreatedEnd. A null argument leaves the current value in place.
		if(receivedEnd!=null){
      	    Calendar c = Calendar.getInstance();
      		c.setTime(receivedEnd);
      		if(c.get(Calendar.HOUR_OF_DAY)==23 && c.get(Calendar.MINUTE)==59){
      		    c.set(Calendar.SECOND,59);
      		    c.set(Calendar.MILLISECOND,999);
      		}

      	    this.receivedEnd = c.getTime();
        }

	}
	/**
	 * @return Returns the receivedStart.  A date field indicating the
	 *         first date of responses to be part of the result.
	 */
	public Date getReceivedStart()
	{
		return receivedStart;
	}
	/**
	 * @param receivedStart The receivedStart to set to a value indicating
	 *         the first response date to be part of the result.
	 */
	public void setReceivedStart(Date receivedStart)
	{
		this.receivedStart = receivedStart;
	}
	/**
	 * @return Returns the completedStart.  A date field indicating the
	 *         first date of responses to be part of the result.
	 */
	public Date getCompletedStart()
	{
		return completedStart;
	}
	/**
	 * @param completedStart The completedStart to set to a value indicating
	 *         the first response date to be part of the result.
	 */
	public void setCompletedStart(Date completedStart)
	{
		this.completedStart = completedStart;
	}
	/**
	 * @return Returns the completedEnd.  A date field indicating the
	 *         last date of responses to be part of the result.
	 */
	public Date getCompletedEnd()
	{
		return completedEnd;
	}
	/**
	 * @param completedEnd The completedEnd to set to a value indicating
	 *         the last date to be part of the result.
	 */
	public void setCompletedEnd(Date completedEnd)
	{
		// Same 23:59 widening as setCreatedEnd. A null argument leaves the current value in place.
		if(completedEnd!=null){
      	    Calendar c = Calendar.getInstance();
      		c.setTime(completedEnd);
      		if(c.get(Calendar.HOUR_OF_DAY)==23 && c.get(Calendar.MINUTE)==59){
      		    c.set(Calendar.SECOND,59);
      		    c.set(Calendar.MILLISECOND,999);
      		}

      	    this.completedEnd = c.getTime();
        }
	}
	/**
	 * @return Returns the userName of the query assignment user
	 */
	public String getUserName()
	{
		return userName;
	}
	/**
	 * @param username The new user name
	 */
	public void setUserName(String username)
	{
		this.userName = username;
	}



	public String getUserNameStartsWith() {
		return userNameStartsWith;
	}

	public void setUserNameStartsWith(String userNameStartsWith) {
		this.userNameStartsWith = userNameStartsWith;
	}

	public String getUserNameContains() {
		return userNameContains;
	}

	public void setUserNameContains(String userNameContains) {
		this.userNameContains = userNameContains;
	}

	public String getUserNames() {
		return userNames;
	}

	public void setUserNames(String userNames) {
		this.userNames = userNames;
	}

	/**
	 * @return Returns the respond.  A flag for querying response tasks.
	 */
	public boolean isRespond() {
		return respond;
	}
	/**
	 * @param respond The respond to set to a value indicating that
	 *         project's response tasks will be part of the result.
	 */
	public void setRespond(boolean respond) {
		this.respond = respond;
	}
	/**
	 * @return Returns the test.  A flag for querying test tasks.
	 */
	public boolean isTest() {
		return test;
	}
	/**
	 * @param test The test to set to a value indicating that
	 *         project's test tasks will be part of the result.
	 */
	public void setTest(boolean test) {
		this.test = test;
	}


	/**
	 * @return Returns the backcheck.  A flag for querying backcheck tasks.
	 */
	public boolean isBackcheck() {
		return backcheck;
	}
	/**
	 * @param backcheck The backcheck to set to a value indicating that
	 *         project's backcheck tasks will be part of the result.
	 */
	public void setBackcheck(boolean backcheck) {
		this.backcheck = backcheck;
	}


	/**
	 * @return Returns the translate.  A flag for querying translate tasks.
	 */
	public boolean isTranslate() {
		return translate;
	}
	/**
	 * @param translate The translate to set to a value indicating that
	 *         project's translate tasks will be part of the result.
	 */
	public void setTranslate(boolean translate) {
		this.translate = translate;
	}


	/**
	 * @return Returns the number of responses desired to be returned in the result.
	 */
	public int getMaxResults() {
		return maxResults;
	}
	/**
	 * @param maxResults The number of responses desired to be returned in the result.
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	/**
	 * @return Returns how results will be ordered.
	 */
	public int getOrderBy() {
		return orderBy;
	}
	/**
	 * @param orderBy How the results should be ordered.
	 */
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}


	/**
	 * @return Returns the startResponseID of a query
	 */
	public int getStartResponseID()
	{
		return startResponseID;
	}
	/**
	 * @param StartResponseID The new start response ID
	 */
	public void setStartResponseID(int StartResponseID)
	{
		this.startResponseID =StartResponseID;
	}


	/**
	 * @return Returns the endResponseID of a query
	 */
	public int getEndResponseID()
	{
		return endResponseID ;
	}
	/**
	 * @param EndResponseID The new end response ID
	 */
	public void setEndResponseID(int EndResponseID)
	{
		this.endResponseID=EndResponseID;
	}

	/**
	 * @return Returns the response ID of a query
	 */
	public String getResponseID()
	{
		return responseID ;
	}
	/**
	 * @param ResponseID The new response ID
	 */
	public void setResponseID(String ResponseID)
	{
		this.responseID=ResponseID;
	}


	public int getSpecificResponseID()
	{
		return specificResponseID;
	}

	public void setSpecificResponseID(int specificResponseID)
	{
		this.specificResponseID=specificResponseID;
	}

	/**
	 * @return Returns the response name of a query
	 */
	public String getResponseName()
	{
		return responseName ;
	}
	/**
	 * @param ResponseName The new response name
	 */
	public void setResponseName(String ResponseName)
	{
		this.responseName=ResponseName;
	}

	public boolean isSyncActionNone()
	{
		return syncActionNone;
	}
	public void setSyncActionNone(boolean syncActionNone)
	{
		this.syncActionNone = syncActionNone;
	}
	public boolean isSyncActionUploadAndKeep()
	{
		return syncActionUploadAndKeep;
	}
	public void setSyncActionUploadAndKeep(boolean syncActionUploadAndKeep)
	{
		this.syncActionUploadAndKeep = syncActionUploadAndKeep;
	}
	public boolean isSyncActionUploadAndRemove()
	{
		return syncActionUploadAndRemove;
	}
	public void setSyncActionUploadAndRemove(boolean syncActionUploadAndRemove)
	{
		this.syncActionUploadAndRemove = syncActionUploadAndRemove;
	}

	public int[] getClientSyncActions()
	{
		// The codes are none=1, upload and keep=2, upload and remove=3, emitted in that order.
		int[] temp = new int[3];
		int index = 0;

		if (this.syncActionNone)
			temp[index++] = 1;
		if (this.syncActionUploadAndKeep)
			temp[index++] = 2;
		if (this.syncActionUploadAndRemove)
			temp[index++] = 3;

		int[] actions = new int[index];
		if (index > 0)
		{
			System.arraycopy(temp, 0, actions, 0, index);
		}
		return actions;
	}

	public void setClientSyncActions(int[] actions)
	{
		// Resets all three actions so the array replaces the previous selection. Codes other than
		// 1 to 3 are ignored.
		this.syncActionNone = false;
		this.syncActionUploadAndKeep = false;
		this.syncActionUploadAndRemove = false;

		for (int i = 0; i < actions.length; i++)
		{
			switch(actions[i])
			{
			case 1:
				this.syncActionNone = true;
				break;
			case 2:
				this.syncActionUploadAndKeep = true;
				break;
			case 3:
				this.syncActionUploadAndRemove = true;
				break;
			}
		}
	}



	public void parse(XmlPullParser parser)
	throws XmlPullParserException, IOException
	{
		// The parser may start either at the document start or already on the RESPONSEQUERY tag.
		// The END_DOCUMENT check at the end runs only when this call consumed the document start.
		boolean xmlHeader = (parser.getEventType() == XmlPullParser.START_DOCUMENT);
		if (xmlHeader)
		{
			parser.require(XmlPullParser.START_DOCUMENT, null,null);
			parser.next();
		}

		parser.require(XmlPullParser.START_TAG, null, RESPONSE_QUERY);

		// Each state and task flag listed below is replaced from its attribute on the
		// RESPONSEQUERY tag, so values set before parsing do not survive.
		this.complete = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_complete));
		this.terminated = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_terminated));
		this.disqualified = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_disqualified));
		this.open = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_open));
		this.manage = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_manage));
		this.design = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_design));
		this.dataManage = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_dataManage));
		this.dataView = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_dataView));
		this.translate = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_translate));
		this.interview = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_interview));
		this.respond = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_respond));
		this.test = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_test));
		this.backcheck = GeneralUtils.stringToBoolean(
				parser.getAttributeValue(null, RESPONSE_QUERY_backcheck));

		String name;
		// Child elements are matched without regard to case. Each nextText call consumes the
		// element's text and leaves the parser on that element's end tag, which the require below
		// checks.
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			name = parser.getName();

			if (name.equalsIgnoreCase(RESPONSE_QUERY_CREATED_START))
			{
				this.createdStart = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_CREATED_END))
			{
				this.createdEnd = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_MODIFIED_START))
			{
				this.modifiedStart= IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_MODIFIED_END))
			{
				this.modifiedEnd= IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_RECIEVED_START))
			{
				this.receivedStart= IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			} else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_RECIEVED_END))
			{
				this.receivedEnd= IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			}else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_MAX_RESULTS))
			{
				// Integer.parseInt throws NumberFormatException when the element text is not a
				// decimal integer, and parsing stops there.
				this.maxResults= Integer.parseInt(parser.nextText());
			}else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_ORDER_BY))
			{
				this.orderBy= Integer.parseInt(parser.nextText());
			}else
			if (name.equalsIgnoreCase(RESPONSE_QUERY_START_RESPONSE_ID))
			{
				this.startResponseID= Integer.parseInt(parser.nextText());
			}

			parser.require(XmlPullParser.END_TAG, null, name);
		}

		// Reached once nextTag finds something other than a start tag. This must be the closing
		// RESPONSEQUERY tag, otherwise require throws.
		parser.require(XmlPullParser.END_TAG, null, RESPONSE_QUERY);

		if (xmlHeader)
		{
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null,null);
		}
	}

	public void serialize(XmlSerializer serializer)
	throws IOException
	{
		serializer.startTag(null, RESPONSE_QUERY);

		// An attribute is written only when its flag is true, so a false flag is simply absent
		// from the XML.
		if (this.complete)
			serializer.attribute(null, RESPONSE_QUERY_complete,
					GeneralUtils.booleanToString(this.complete));
		if (this.terminated)
			serializer.attribute(null, RESPONSE_QUERY_terminated,
					GeneralUtils.booleanToString(this.terminated));
		if (this.disqualified)
			serializer.attribute(null, RESPONSE_QUERY_disqualified,
					GeneralUtils.booleanToString(this.disqualified));
		if (this.open)
			serializer.attribute(null, RESPONSE_QUERY_open,
					GeneralUtils.booleanToString(this.open));

		if (this.manage)
			serializer.attribute(null, RESPONSE_QUERY_manage,
					GeneralUtils.booleanToString(this.manage));
		if (this.design)
			serializer.attribute(null, RESPONSE_QUERY_design,
					GeneralUtils.booleanToString(this.design));
		if (this.translate)
			serializer.attribute(null, RESPONSE_QUERY_translate,
					GeneralUtils.booleanToString(this.translate));
		if (this.interview)
			serializer.attribute(null, RESPONSE_QUERY_interview,
					GeneralUtils.booleanToString(this.interview));
		if (this.respond)
			serializer.attribute(null, RESPONSE_QUERY_respond,
					GeneralUtils.booleanToString(this.respond));
		if (this.dataManage)
			serializer.attribute(null, RESPONSE_QUERY_dataManage,
					GeneralUtils.booleanToString(this.dataManage));
		if (this.dataView)
			serializer.attribute(null, RESPONSE_QUERY_dataView,
					GeneralUtils.booleanToString(this.dataView));
		if (this.test)
			serializer.attribute(null, RESPONSE_QUERY_test,
					GeneralUtils.booleanToString(this.test));
		if (this.backcheck)
			serializer.attribute(null, RESPONSE_QUERY_backcheck,
					GeneralUtils.booleanToString(this.backcheck));

		// Element names here must match the names parse compares against, or the value is lost on
		// the round trip.
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_CREATED_START, this.createdStart);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_CREATED_END, this.createdEnd);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_MODIFIED_START, this.modifiedStart);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_MODIFIED_END, this.modifiedEnd);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_RECIEVED_START, this.receivedStart);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_RECIEVED_END, this.receivedEnd);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_START_RESPONSE_ID,  this.startResponseID, 0);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_MAX_RESULTS, this.maxResults, 0);
		GeneralUtils.serializeTag(serializer, RESPONSE_QUERY_ORDER_BY, this.orderBy, 0);


		serializer.endTag(null, RESPONSE_QUERY);
	}

	public void deserialize(DataInput in)
	throws IOException
	{

	}

	public void serialize(DataOutput out, int version)
	throws IOException
	{

	}


}
