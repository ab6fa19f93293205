/*
 * Builds four lookup tables that map upper-case names to fixed values: script-level function
 * codes, variable-function codes, numeric ids of built-in variables, and named constants. The
 * constructor fills all four through the private init methods, and callers then read them through
 * the getters or the public fields. Each init method builds its table only while the field is
 * still null, so a table is filled once per instance. The tables are separate namespaces, so one
 * name can map to different values in different tables.
 */
package com.jaltalor.soda.common;

import java.util.Hashtable;

public class ScriptFunctionMaps
{
	/**
	 * Raw java.util.Hashtable instances keyed by name String; Hashtable rejects null keys and
	 * values, and put on an existing key replaces the old value. The fields are public, so a
	 * caller can also replace or null a table after construction.
	 */
	public Hashtable scriptFunctions = null;
	public Hashtable variableFunctions = null;
	public Hashtable scriptVariables = null;
	public Hashtable scriptConstantsHash = null;

	public ScriptFunctionMaps()
	{

		// No init method reads another table, so the order of these four calls does not affect the
		// contents.
		initScriptFunctions();
		initVariableFunctions();
		initScriptConstants();
		initScriptVariables();

	}
	/**
	 * Returns the live table held by this instance rather than a copy, so entries a caller adds or
	 * removes are seen by every later lookup on the same object.
	 */
	public Hashtable getScriptConstantsHash()
	{
		return scriptConstantsHash;
	}

	public Hashtable getScriptVariables()
	{
		return scriptVariables;
	}

	public Hashtable getScriptFunctions()
	{
		return scriptFunctions;
	}

	public Hashtable getVariableFunctions()
	{
		return variableFunctions;
	}

	/**
	 * Values are mostly Integer, but the pattern and colour entries are String, so a caller must
	 * check a value's type before casting it. Values repeat across groups (TRUE, MENU, NUMERIC,
	 * YEAR and JANUARY are all 1), so a value cannot be mapped back to a unique name.
	 */
	private void initScriptConstants()
	{
		// Skipped when the table already exists; during construction the field is still null, so
		// the table is always built here.
		if (scriptConstantsHash == null)
		{
			scriptConstantsHash = new Hashtable();
			// TRUE and FALSE are stored as the Integers 1 and 0, not as Boolean objects.
			scriptConstantsHash.put("TRUE", new Integer(1));
			scriptConstantsHash.put("FALSE", new Integer(0));
			//Script Status Types
			scriptConstantsHash.put("SAVE", new Integer(6));
			scriptConstantsHash.put("COMPLETE", new Integer(11));
			scriptConstantsHash.put("DISCARD", new Integer(7));
			scriptConstantsHash.put("SUSPEND", new Integer(8));
			scriptConstantsHash.put("DISQUALIFY", new Integer(9));
			scriptConstantsHash.put("TERMINATE", new Integer(10));
			scriptConstantsHash.put("MENU", new Integer(1));
			scriptConstantsHash.put("RESTART", new Integer(2));
			scriptConstantsHash.put("QUIT", new Integer(3));
			scriptConstantsHash.put("SURVEY", new Integer(4));
			scriptConstantsHash.put("REMOVE", new Integer(5));

			//Script Response Types
			scriptConstantsHash.put("ANSWERED", new Integer(0));
			// Every response code except ANSWERED (0) is negative, and the sequence jumps from -5
			// to -8.
			scriptConstantsHash.put("NOT_ASKED", new Integer(-1));
			scriptConstantsHash.put("USER_SKIPPED", new Integer(-2));
			scriptConstantsHash.put("NOT_APPLICABLE", new Integer(-3));
			scriptConstantsHash.put("DONT_KNOW", new Integer(-4));
			scriptConstantsHash.put("REFUSED", new Integer(-5));
			scriptConstantsHash.put("NOT_SUPPORTED", new Integer(-8));

			//Types
			scriptConstantsHash.put("NUMERIC", new Integer(1));
			scriptConstantsHash.put("TEXT", new Integer(2));
			scriptConstantsHash.put("DATE", new Integer(3));
			scriptConstantsHash.put("CATEGORICAL", new Integer(4));
			scriptConstantsHash.put("SET", new Integer(5));
			scriptConstantsHash.put("RANK", new Integer(6));
			scriptConstantsHash.put("IMAGE", new Integer(7));
			scriptConstantsHash.put("AUDIO", new Integer(8));
			scriptConstantsHash.put("VIDEO", new Integer(9));
			scriptConstantsHash.put("GPS", new Integer(10));

			//Date Fields
			scriptConstantsHash.put("YEAR", new Integer(1));
			// These date-field numbers coincide with the field constants of java.util.Calendar,
			// for example YEAR 1, MONTH 2, DAY_OF_MONTH 5, and HOUR 10 through MILLISECOND 14.
			scriptConstantsHash.put("DAY_OF_MONTH", new Integer(5));
			scriptConstantsHash.put("HOUR_OF_DAY", new Integer(11));
			scriptConstantsHash.put("HOUR", new Integer(10));
			scriptConstantsHash.put("MILLISECOND", new Integer(14));
			scriptConstantsHash.put("MINUTE", new Integer(12));
			scriptConstantsHash.put("SECOND", new Integer(13));
			scriptConstantsHash.put("MONTH", new Integer(2));

			//Months of the year
			scriptConstantsHash.put("APRIL", new Integer(4));
			// Months run from 1 to 12 with JANUARY as 1, one higher than Calendar's zero-based
			// month constants, so JANUARY here has the same number as Calendar.FEBRUARY.
			scriptConstantsHash.put("AUGUST", new Integer(8));
			scriptConstantsHash.put("DECEMBER", new Integer(12));
			scriptConstantsHash.put("FEBRUARY", new Integer(2));
			scriptConstantsHash.put("JANUARY", new Integer(1));
			scriptConstantsHash.put("JULY", new Integer(7));
			scriptConstantsHash.put("JUNE", new Integer(6));
			scriptConstantsHash.put("MARCH", new Integer(3));
			scriptConstantsHash.put("MAY", new Integer(5));
			scriptConstantsHash.put("NOVEMBER", new Integer(11));
			scriptConstantsHash.put("OCTOBER", new Integer(10));
			scriptConstantsHash.put("SEPTEMBER", new Integer(9));

			//Day of the Week
			scriptConstantsHash.put("DAY_OF_WEEK", new Integer(7));
			scriptConstantsHash.put("MONDAY", new Integer(2));
			scriptConstantsHash.put("TUESDAY", new Integer(3));
			scriptConstantsHash.put("WEDNESDAY", new Integer(4));
			scriptConstantsHash.put("THURSDAY", new Integer(5));
			scriptConstantsHash.put("FRIDAY", new Integer(6));
			scriptConstantsHash.put("SATURDAY", new Integer(7));
			scriptConstantsHash.put("SUNDAY", new Integer(1));

			//Menu Type
			scriptConstantsHash.put("MANAGE", new Integer(100));
			// Menu type values are spaced in hundreds, with 350 between 300 and 400, and are all
			// larger than every other Integer constant in this table.
			scriptConstantsHash.put("DESIGN", new Integer(200));
			scriptConstantsHash.put("TRANSLATE", new Integer(300));
			scriptConstantsHash.put("INTERVIEW", new Integer(350));
			scriptConstantsHash.put("RESPOND", new Integer(400));
			scriptConstantsHash.put("TEST", new Integer(600));

			// Validation entries hold regular-expression source text rather than numbers. The
			// doubled backslashes are Java string escaping, so the stored pattern contains single
			// backslashes, and each pattern is anchored with ^ and $ so that it must match the
			// whole input.
			scriptConstantsHash.put("ISEMAIL", "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			// For example "12345" and "12345-6789" match, while "1234" and "12345-678" do not.
			scriptConstantsHash.put("ISUSZIP", "^\\d{5}$|^\\d{5}-\\d{4}$");
			// Allows one optional non-digit before the first group, up to two between the first
			// two groups and one before the last. "(555) 123-4567" matches as '(' then 555, ')'
			// and a space, then 123, '-' and 4567.
			scriptConstantsHash.put("ISUSPHONE", "^\\D?(\\d{3})\\D?\\D?(\\d{3})\\D?(\\d{4})$");
			// Accepts upper-case letters only and any number of spaces between the two halves, so
			// "K1A 0B1" and "K1A0B1" match but "k1a 0b1" does not.
			scriptConstantsHash.put("ISCAPOST", "^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$");
			// Two alternatives: the general outward and inward parts separated by one or two
			// spaces, or the literal text GIR 0AA.
			scriptConstantsHash.put("ISUKPOST", "^([A-PR-UWYZ0-9][A-HK-Y0-9][AEHMNPRTVXY0-9]?[ABEHMNPRVWXY0-9]? {1,2}[0-9][ABD-HJLN-UW-Z]{2}|GIR 0AA)$");
			
			//Named Colours
			scriptConstantsHash.put("COLOUR.BLUE", "0000FF");
			// Colour values are six hexadecimal digits written without a leading '#'.
			scriptConstantsHash.put("COLOUR.RED", "DD0000");
			scriptConstantsHash.put("COLOUR.GREEN", "00C000");
			scriptConstantsHash.put("COLOUR.ORANGE", "FFCC66");
			scriptConstantsHash.put("COLOUR.GREY", "CCCCCC");
			
			//Sync Action
			scriptConstantsHash.put("SYNCACTION.NONE", new Integer(1));
			// Dotted keys such as SYNCACTION.UPLOADKEEP are single literal strings; the dot does
			// not create a nested table.
			scriptConstantsHash.put("SYNCACTION.UPLOADKEEP", new Integer(2));
			scriptConstantsHash.put("SYNCACTION.UPLOADREMOVE", new Integer(3));
			
			//Backcheck Types
			scriptConstantsHash.put("BACKCHECK_NOT_REQUIRED", new Integer(1));
			// Backcheck values run from 1 to 12, with no entry for 8.
			scriptConstantsHash.put("BACKCHECK_ELIGIBLE", new Integer(2));
			scriptConstantsHash.put("BACKCHECK_OVER_QUOTA", new Integer(3));
			scriptConstantsHash.put("BACKCHECK_CRITERIA_NOT_MET", new Integer(4));
			scriptConstantsHash.put("BACKCHECK_REQUIRED_UNASSIGNED", new Integer(5));
			scriptConstantsHash.put("BACKCHECK_REQUIRED_ASSIGNED", new Integer(6));
			scriptConstantsHash.put("BACKCHECK_WAITING_REVIEW", new Integer(7));
			scriptConstantsHash.put("BACKCHECK_PASSED_REVIEWED", new Integer(9));
			scriptConstantsHash.put("BACKCHECK_PASSED_AUTO_ACCEPTED", new Integer(10));
			scriptConstantsHash.put("BACKCHECK_INVALID", new Integer(11));
			scriptConstantsHash.put("BACKCHECK_REASSIGNED", new Integer(12));
		
		}

	}

	/**
	 * Maps built-in variable names to numeric ids grouped by prefix: SYSTEM below 1000, PROJECT
	 * from 1000, RESPONSE from 2000, TASK and SCREEN from 3000, and ROUTER at 4000. Every id in
	 * this table is distinct, so an id identifies exactly one variable. Insertion order carries no
	 * meaning because Hashtable keeps none.
	 */
	private void initScriptVariables()
	{

		if (scriptVariables == null)
		{
			scriptVariables = new Hashtable();
			scriptVariables.put("SYSTEM.VARINDEX", new Integer(1));
			scriptVariables.put("SYSTEM.TIME", new Integer(2));
			scriptVariables.put("SYSTEM.URL", new Integer(3));
			scriptVariables.put("SYSTEM.USERNAME", new Integer(4));
			scriptVariables.put("SYSTEM.PASSWORD", new Integer(5));
			scriptVariables.put("SYSTEM.PACKET_SIZE", new Integer(6));
			scriptVariables.put("SYSTEM.LOCATION", new Integer(7));
			scriptVariables.put("SYSTEM.LANGUAGE", new Integer(8));
			scriptVariables.put("SYSTEM.VERSION.MAJOR", new Integer(9));
			scriptVariables.put("SYSTEM.VERSION.MINOR", new Integer(10));
			scriptVariables.put("SYSTEM.VERSION.BUILD", new Integer(11));
			scriptVariables.put("SYSTEM.SUPPORTSPHOTOCAPTURE", new Integer(12));
			scriptVariables.put("SYSTEM.SUPPORTSGPSCAPTURE", new Integer(13));
			scriptVariables.put("SYSTEM.SUPPORTSAUDIOCAPTURE", new Integer(14));
			scriptVariables.put("SYSTEM.SUPPORTSVIDEOCAPTURE", new Integer(15));
			scriptVariables.put("SYSTEM.SUPPORTSBARCODECAPTURE", new Integer(16));
			scriptVariables.put("SYSTEM.SUPPORTSAUDIOPLAYER", new Integer(17));
			scriptVariables.put("SYSTEM.SUPPORTSVIDEOPLAYER", new Integer(18));
			scriptVariables.put("SYSTEM.DEVICE.PLATFORM.NAME", new Integer(19));
			scriptVariables.put("SYSTEM.DEVICE.PLATFORM.VERSION", new Integer(20));
			// Listed out of numeric order, with 24 before 21; lookups are by name, so the order of
			// these puts has no effect.
			scriptVariables.put("SYSTEM.DEVICE.PLATFORM.MODEL", new Integer(24));
			scriptVariables.put("SYSTEM.AUTOSYNC", new Integer(21));
			scriptVariables.put("SYSTEM.BATTERYLEVEL", new Integer(22));
			scriptVariables.put("SYSTEM.VOLUMELEVEL", new Integer(23));
			scriptVariables.put("SYSTEM.BACKGROUNDGPS", new Integer(25));
			scriptVariables.put("SYSTEM.SYNCCHECK", new Integer(26));
			scriptVariables.put("SYSTEM.NAVIGATION", new Integer(29));
			scriptVariables.put("SYSTEM.CHOOSEPHOTO", new Integer(30));
			scriptVariables.put("SYSTEM.QUITMENU.PAUSE", new Integer(31));
			scriptVariables.put("SYSTEM.QUITMENU.TERMINATE", new Integer(32));
			scriptVariables.put("SYSTEM.QUITMENU.DISCARD", new Integer(33));
			scriptVariables.put("SYSTEM.DEVICE.ID", new Integer(27));
			scriptVariables.put("SYSTEM.DEVICE.LABEL", new Integer(28));
			scriptVariables.put("SYSTEM.DEVICE.BUTTON.BACK", new Integer(35));

			scriptVariables.put("PROJECT.ID", new Integer(1000));
			scriptVariables.put("PROJECT.NAME", new Integer(1001));
			scriptVariables.put("PROJECT.REVISION", new Integer(1002));
			scriptVariables.put("PROJECT.REVISION_NAME", new Integer(1003));
			scriptVariables.put("PROJECT.LANGUAGE", new Integer(1004));
			scriptVariables.put("PROJECT.CREATED", new Integer(1005));
			scriptVariables.put("PROJECT.MODIFIED", new Integer(1006));

			scriptVariables.put("RESPONSE.ID", new Integer(2000));
			scriptVariables.put("RESPONSE.NAME", new Integer(2001));
			scriptVariables.put("RESPONSE.ELAPSED", new Integer(2002));
			scriptVariables.put("RESPONSE.CREATED", new Integer(2003));
			scriptVariables.put("RESPONSE.MODIFIED", new Integer(2004));
			scriptVariables.put("RESPONSE.EXTERNALID", new Integer(2005));
			scriptVariables.put("RESPONSE.COMMENT", new Integer(2006));
			scriptVariables.put("RESPONSE.SYNCACTION", new Integer(2007));
			scriptVariables.put("RESPONSE.COLOUR", new Integer(2008));
            scriptVariables.put("RESPONSE.ALARM", new Integer(2009));
            scriptVariables.put("RESPONSE.ALARMREMINDER", new Integer(2010));
            scriptVariables.put("RESPONSE.BACKCHECK.STATUS", new Integer(2011));
            scriptVariables.put("RESPONSE.BACKCHECK.NOTES", new Integer(2012));
            // RESPONSE ids run from 2000 to 2012 and then skip to 2014, leaving 2013 unassigned.
            scriptVariables.put("RESPONSE.OFFPATHTRACKING", new Integer(2014));
			
			scriptVariables.put("TASK.ID", new Integer(3000));
			scriptVariables.put("TASK.NAME", new Integer(3001));
			scriptVariables.put("TASK.TYPE", new Integer(3002));
			scriptVariables.put("TASK.START", new Integer(3003));
			scriptVariables.put("TASK.END", new Integer(3004));
			scriptVariables.put("TASK.PRIORITY", new Integer(3005));
			scriptVariables.put("TASK.DESCRIPTION", new Integer(3006));
			scriptVariables.put("TASK.SURVEYCODE", new Integer(3009));
			scriptVariables.put("TASK.GROUPNUM", new Integer(30010));
			// The SCREEN entries take 3007 and 3008 within the TASK number range, between
			// TASK.DESCRIPTION (3006) and TASK.SURVEYCODE (3009).
			scriptVariables.put("SCREEN.WIDTH", new Integer(3007));
			scriptVariables.put("SCREEN.HEIGHT", new Integer(3008));
			scriptVariables.put("ROUTER.RETURNTYPE", new Integer(4000));
		}

	}

	/**
	 * Maps script-level function names to numeric codes, and every code in this table is distinct.
	 * SAVE, DISCARD, SUSPEND and DISQUALIFY take 10 to 13 here rather than their values in the
	 * constants table, and SHOW and HIDE are 313 and 314 here but 1043 and 1044 in
	 * variableFunctions.
	 */
	private void initScriptFunctions()
	{
		if (scriptFunctions == null)
		{
			scriptFunctions = new Hashtable();

			scriptFunctions.put("SAVE", new Integer(10));
			scriptFunctions.put("DISCARD", new Integer(11));
			scriptFunctions.put("SUSPEND", new Integer(12));
			scriptFunctions.put("DISQUALIFY", new Integer(13));
			scriptFunctions.put("RELOAD", new Integer(100));
			scriptFunctions.put("NEXT", new Integer(101));
			scriptFunctions.put("BACK", new Integer(102));
			scriptFunctions.put("NEXTGROUP", new Integer(103));
			scriptFunctions.put("MESSAGE", new Integer(200));
			scriptFunctions.put("WAIT", new Integer(310));
			scriptFunctions.put("ISONLINE", new Integer(312));
			scriptFunctions.put("SYNC", new Integer(201));
			scriptFunctions.put("RANDOM", new Integer(202));
			scriptFunctions.put("ROUND", new Integer(214));
			scriptFunctions.put("CREATEDATE", new Integer(231));
			scriptFunctions.put("MINUTEOFDAY", new Integer(233));
			scriptFunctions.put("MINUTEOFDAY", new Integer(233));
			scriptFunctions.put("FORMATDATE", new Integer(232));
			scriptFunctions.put("ISALARMREGISTERED", new Integer(500));
			scriptFunctions.put("REGISTERALARM", new Integer(501));
			scriptFunctions.put("UNREGISTERALARM", new Integer(502));
			scriptFunctions.put("REGISTERREMINDER", new Integer(503));
			scriptFunctions.put("UNREGISTERREMINDER", new Integer(504));
			scriptFunctions.put("ACKNOWLEDGEALARM", new Integer(505));
			scriptFunctions.put("ACKNOWLEDGEALLREMINDERS", new Integer(507));
			scriptFunctions.put("NEXTALARMTIME", new Integer(508));
			scriptFunctions.put("NEXTALARMNAME", new Integer(509));
			scriptFunctions.put("SETTIMEOUT", new Integer(510));
			scriptFunctions.put("INITGPS", new Integer(217));
			scriptFunctions.put("SUPPORTSGPS", new Integer(218));
			scriptFunctions.put("SUPPORTSPHOTO", new Integer(219));
			scriptFunctions.put("NUMTOINT", new Integer(220));
			scriptFunctions.put("INTTONUM", new Integer(221));
			scriptFunctions.put("STRLENGTH", new Integer(300));
			scriptFunctions.put("STRISINT", new Integer(301));
			scriptFunctions.put("SENDMESSAGE", new Integer(224));
			scriptFunctions.put("DISPLAYIMAGE", new Integer(225));
			scriptFunctions.put("HTTPGET", new Integer(226));
			scriptFunctions.put("DOWNLOADRESOURCE", new Integer(229));
			scriptFunctions.put("SEARCHRESOURCE", new Integer(230));
			scriptFunctions.put("DATEDIFF", new Integer(205));
			scriptFunctions.put("INTTOSTR", new Integer(206));
			scriptFunctions.put("STRTOINT", new Integer(207));
			scriptFunctions.put("NUMTOSTR", new Integer(208));
			scriptFunctions.put("STRTONUM", new Integer(209));
			scriptFunctions.put("GETSETTING", new Integer(210));
			scriptFunctions.put("SETSETTING", new Integer(211));
			scriptFunctions.put("GETSYSTEMPROPERTY", new Integer(212));
			// LOOP is 213 both here and in variableFunctions, so either table resolves it to the
			// same code.
			scriptFunctions.put("LOOP", new Integer(213));
			scriptFunctions.put("QUITPASSWORD", new Integer(105));
			scriptFunctions.put("STRREPLACE", new Integer(302));
			scriptFunctions.put("STRTRIM", new Integer(303));
			scriptFunctions.put("STRLEFT", new Integer(304));
			scriptFunctions.put("STRRIGHT", new Integer(305));
			scriptFunctions.put("STRMID", new Integer(306));
			scriptFunctions.put("STRLOWER", new Integer(307));
			scriptFunctions.put("STRUPPER", new Integer(308));
			scriptFunctions.put("STRVALIDATE", new Integer(309));

			scriptFunctions.put("INSTR", new Integer(311));
			
			scriptFunctions.put("BTASMACONNECT", new Integer(400));
			scriptFunctions.put("BTASMAREAD", new Integer(401));
			scriptFunctions.put("BTASMACLOSE", new Integer(402));

			scriptFunctions.put("GETMONTHNAME", new Integer(234));
			
			scriptFunctions.put("DISTANCE", new Integer(235));
			scriptFunctions.put("NAVIGATIONDIRECTION", new Integer(236));
			
			scriptFunctions.put("GETMRVALUE", new Integer(237));
			scriptFunctions.put("SETMRVALUE", new Integer(238));
			scriptFunctions.put("CLEARMRVALUE", new Integer(239));
			
			scriptFunctions.put("SHOW", new Integer(313));
			scriptFunctions.put("HIDE", new Integer(314));
			
		}
	}

	/**
	 * Maps variable-function names to numeric codes, all distinct within this table. Most codes
	 * lie between 1000 and 1045. GOTO (104) and the date functions (203, 204, 227) fall in the
	 * same numeric range as scriptFunctions codes but match none of them.
	 */
	private void initVariableFunctions()
	{
		if (variableFunctions == null)
		{
			variableFunctions = new Hashtable();

			//Goto
			variableFunctions.put("GOTO", new Integer(104));

			//Global Functions
			variableFunctions.put("VALUE", new Integer(1000));
			variableFunctions.put("LABEL", new Integer(1001));
			variableFunctions.put("MISSING", new Integer(1002));
			variableFunctions.put("TYPE", new Integer(1003));

			//Categorical Functions
			variableFunctions.put("CATEGORYID", new Integer(1004));
			variableFunctions.put("CATEGORYNAME", new Integer(1005));
			variableFunctions.put("CATEGORYCOUNT", new Integer(1006));
			variableFunctions.put("GETSELECTEDCOUNT", new Integer(1007));
			variableFunctions.put("SELECTED", new Integer(1008));

			//Set functions
			variableFunctions.put("INCLUDE", new Integer(1009));
			variableFunctions.put("EXCLUDE", new Integer(1010));
			variableFunctions.put("EXCLUDEALL", new Integer(1011));
			variableFunctions.put("INCLUDEALL", new Integer(1012));

			// Codes 1013 to 1015 are not assigned in this table.
			variableFunctions.put("GETVALUEATRANK", new Integer(1016));
			variableFunctions.put("GETRANKOFVALUE", new Integer(1017));
			variableFunctions.put("SETRANKOFVALUE", new Integer(1018));
			variableFunctions.put("CLEAR", new Integer(1019));
			variableFunctions.put("OFFPATH", new Integer(1020));
			
			//Sub Set Functions
			variableFunctions.put("SUBSET", new Integer(1021));
			variableFunctions.put("INCLUDESET", new Integer(1022));
			variableFunctions.put("EXCLUDESET", new Integer(1023));

			variableFunctions.put("LOOP", new Integer(213));

			variableFunctions.put("GETDATEFIELD", new Integer(203));
			variableFunctions.put("SETDATEFIELD", new Integer(204));
			variableFunctions.put("ROLLDATE", new Integer(227));

			variableFunctions.put("CAPTURE", new Integer(1024));
			
			variableFunctions.put("ITEMDISPLAYORDER", new Integer(1025));
			variableFunctions.put("ASINT", new Integer(1026));
			variableFunctions.put("ASNUM", new Integer(1027));
			variableFunctions.put("FILESIZE", new Integer(1028));
			variableFunctions.put("LOADFROMRESOURCE", new Integer(1029));
			
			variableFunctions.put("ADDITEM", new Integer(1030));
			variableFunctions.put("REMOVEITEM", new Integer(1031));
			variableFunctions.put("REMOVEALL", new Integer(1032));

			//GPS Functions
			variableFunctions.put("ACCURACY", new Integer(1033));
			variableFunctions.put("STARTCAPTURE", new Integer(1034));
			variableFunctions.put("STOPCAPTURE", new Integer(1035));

			variableFunctions.put("ANY", new Integer(1036));
			// ANSWERED is code 1037 here, while the constants table maps the same name to response
			// code 0.
			variableFunctions.put("ANSWERED", new Integer(1037));

			//URL Variable Functions
			variableFunctions.put("URL", new Integer(1038));
			
			// In each SHOW/HIDE pair, SHOW takes the odd code and HIDE the next even one
			// (1039/1040, 1041/1042, 1043/1044), even though HIDE is put first.
			variableFunctions.put("HIDEITEM", new Integer(1040));
			variableFunctions.put("SHOWITEM", new Integer(1039));
			
			variableFunctions.put("HIDEALLITEMS", new Integer(1042));
			variableFunctions.put("SHOWALLITEMS", new Integer(1041));
			
			variableFunctions.put("HIDE", new Integer(1044));
			variableFunctions.put("SHOW", new Integer(1043));
			
			// LENGTH, at 1045, is the highest code in this table.
			variableFunctions.put("LENGTH", new Integer(1045));

		}
	}

}
