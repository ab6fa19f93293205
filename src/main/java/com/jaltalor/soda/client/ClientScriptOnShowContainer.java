/*
 * Resolves the reserved variables and built-in function calls available to OnShow scripts. Each
 * method maps a numeric code to a value read from the client context, the device, the current
 * task, project or response, or to a function on the script engine. getVar reads values.
 * setSystemVar writes the settable subset, and saves response fields to the device straight after
 * each change. setVariableVar refuses every write to non-system variables. getVar, setSystemVar,
 * callVariableFunction and callFunction all return the shared null script object for a code they
 * do not handle, so callers can tell an unknown code from a real value.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Version;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import murlen.util.fscriptME.FSException;

import org.kobjects.isodate.IsoDate;

public class ClientScriptOnShowContainer extends ClientScriptAbstractContainer
{
	/**
	 * Both objects go to the superclass, and every method below reads them back through the
	 * inherited m_clientContext and m_engine fields; nearly every branch dereferences them, so
	 * they must be set before any script runs.
	 */
	public ClientScriptOnShowContainer(ClientContext context, ClientScriptEngine engine)
	{
		super(context, engine);
	}
	
	// script is the numeric code of the reserved variable
	public Object getVar(Integer script, String what) throws FSException
	{
		// Exactly one switch branch assigns this; the default branch makes an unknown code return
		// the null script object instead of throwing.
		Object result;

		// The try wraps every branch, so any runtime failure inside a getter chain is rethrown as
		// an FSException naming the variable, for example a NullPointerException when no task or
		// response is loaded.
		try
		{
			switch(script)
			{
				default:
					result = NullScriptObject.getNull();
					break;

				case 1:
					// The engine's current variable position, boxed as an Integer because script
					// values are passed around as objects; setSystemVar code 1 writes the same
					// position.
					result = new Integer(m_clientContext.getClientEngine().getVarIndex());
					break;

				case 2:
					// Formatted fresh from the wall clock on every read, so two reads in one
					// script can give different times.
					result = IsoDate.dateToString(new Date(System.currentTimeMillis()), IsoDate.DATE_TIME);
					break;

				case 3:
					result = m_clientContext.getClientDevice().getServiceURL();
					break;

				case 4:
					result = m_clientContext.getClientDevice().getUsername();
					break;

				case 5:
					result = m_clientContext.getClientDevice().getPassword();
					break;

				case 6:
					result = new Integer(0);
					break;

				case 7:
					result = "";
					break;

				case 8:
					result = m_clientContext.getClientDevice().getApplicationLang();
					break;

				case 9:
				{
					// Codes 9, 10 and 11 each parse the application version string again and
					// return one component; a version that parses to major 2, minor 5 and build 30
					// gives 2, 5 and 30 for the three codes.
					Version ver = Version.parseVersion(m_clientContext.getClientDevice().getApplicationVersion());
					result = new Integer(ver.getMajor());
					break;
				}

				case 10:
				{
					Version ver = Version.parseVersion(m_clientContext.getClientDevice().getApplicationVersion());
					result = new Integer(ver.getMinor());
					break;
				}

				case 11:
				{
					Version ver = Version.parseVersion(m_clientContext.getClientDevice().getApplicationVersion());
					result = new Integer(ver.getBuild());
					break;
				}

				case 12:
					// Calls the engine's script function with an empty argument list, so reading
					// this variable gives the same answer as calling the function without
					// arguments.
					result = m_engine.functionSupportsPhoto(new Vector());
					break;

				case 13:
					result = m_engine.functionSupportsGPS(new Vector());
					break;

				case 14:
					// Codes 14 to 18 turn the multimedia manager's boolean capability flags into
					// Integers through GeneralUtils.booleanToInt, because scripts see these
					// variables as numbers, not booleans.
					result = new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().audioCaptureSupported()));
					break;

				case 15:
					result = new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().videoCaptureSupported()));
					break;

				case 16:
					result = new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().barcodeRecognitionSupported()));
					break;

				case 17:
					result = new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().audioPlaybackSupported()));
					break;

				case 18:
					result = new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().videoPlaybackSupported()));
					break;

				case 19:
					result = m_clientContext.getClientDevice().getPlatformName();
					break;

				case 20:
					// Returns a new String built from the device's platform version rather than
					// the device's own instance.
					result = new String(m_clientContext.getClientDevice().getPlatformVersion());
					break;

				case 21:
					result = new Integer(m_clientContext.getClientDevice().getAutoSync());
					break;

				case 22:
					result = new Integer(m_clientContext.getClientDevice().getBatteryLevel());
					break;
					
				case 23:
					result = new Integer(m_clientContext.getClientDevice().getVolumeLevel());
					break;

				case 24:
					result = m_clientContext.getClientDevice().getPlatformModel();
					break;
					
				case 25:
					result = new Integer(m_clientContext.getClientDevice().getBackgroundGPSSetting());
					break;
					
				case 26:
					result = new Integer(m_clientContext.getClientDevice().getSyncCheckSetting());
					break;
					
				case 27:
					result = m_clientContext.getClientDevice().getHardwareID();
					break;

				case 28:
					result = m_clientContext.getClientDevice().getDeviceLabel();
					break;
					
				case 29:
					result = new Integer(m_clientContext.getClientDevice().getNavigationPosition());
					break;
					
				case 30:
					result = new Integer(m_clientContext.getClientDevice().getChoosePhotoEnabled());
					break;
				
				case 31:
					// Codes 31, 32 and 33 read the same device setting and pass 1, 2 or 3 as its
					// selector; setSystemVar uses the same code-to-selector mapping when writing.
					result = new Integer(m_clientContext.getClientDevice().getQuitMenuEnabled(1));
					break;
				
				case 32:
					result = new Integer(m_clientContext.getClientDevice().getQuitMenuEnabled(2));
					break;
				
				case 33:
					result = new Integer(m_clientContext.getClientDevice().getQuitMenuEnabled(3));
					break;
				
				case 35:
					result = new Integer(m_clientContext.getClientDevice().getHardwareBackButtonEnabled());
					break;

				case 1000:
					// Codes 1000 to 1006 walk from the engine's current task to its project or
					// project revision, so each read follows whatever task is current at that
					// moment.
					result = new Integer(m_clientContext.getClientEngine().getTask().getProject().getProjectID());
					break;

				case 1001:
					result = m_clientContext.getClientEngine().getTask().getProject().getProjectName();
					break;

				case 1002:
					result = new Integer(m_clientContext.getClientEngine().getTask().getProjectRevision().getRevision());
					break;

				case 1003:
					result = m_clientContext.getClientEngine().getTask().getProjectRevision().getRevisionName();
					break;

				case 1004:
					// The language of the current response, which is a separate value from code 8,
					// the device's application language.
					result = m_clientContext.getClientEngine().getResponse().getLang();
					break;

				case 1005:
					result = IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getProject().getProjectCreated(), IsoDate.DATE_TIME);
					break;

				case 1006:
					result = IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getProject().getProjectModified(), IsoDate.DATE_TIME);
					break;

				case 2000:
					result = new Integer(m_clientContext.getClientEngine().getResponse().getResponseID());
					break;

				case 2001:
					result = m_clientContext.getClientEngine().getResponse().getName();
					break;

				case 2002:
					// Total elapsed is the response's stored elapsed value plus the engine's own
					// running value; 120 stored and 45 in the engine give 165.
					result = new Integer(m_clientContext.getClientEngine().getResponse().getElapsed() + m_clientContext.getClientEngine().getElapsed());
					break;

				case 2003:
					result = IsoDate.dateToString(m_clientContext.getClientEngine().getResponse().getCreated(), IsoDate.DATE_TIME);
					break;

				case 2004:
					result = IsoDate.dateToString(m_clientContext.getClientEngine().getResponse().getModified(), IsoDate.DATE_TIME);
					break;

				case 2005:
					result =  m_clientContext.getClientEngine().getResponse().getExternalID();
					break;

				case 2006:
					result =  m_clientContext.getClientEngine().getResponse().getComment();
					break;

				case 2007:
					result =  new Integer(m_clientContext.getClientEngine().getResponse().getClientSyncAction());
					break;

				case 2008:
					result =  m_clientContext.getClientEngine().getResponse().getColour();
					break;

				case 2009:
					result =  m_clientContext.getClientEngine().getResponse().getAlarmName();
					break;

				case 2010:
					result =  m_clientContext.getClientEngine().getResponse().getAlarmReminder();
					break;

				case 2011:
					result =  new Integer(m_clientContext.getClientEngine().getResponse().getBackcheckStatus());
					break;

				case 2012:
					result =  m_clientContext.getClientEngine().getResponse().getBackcheckNotes();
					break;

				case 30010:
					// This code sits among the response codes but reads the group number of the
					// current task.
					result =  new Integer(m_clientContext.getClientEngine().getTask().getGroupNum());
					break;
	
				case 2014:
					// The response's off-path flag is exposed as an Integer the same way as the
					// capability flags; setSystemVar code 2014 converts it back.
					result = new Integer(GeneralUtils.booleanToInt(m_clientContext.getClientEngine().getResponse().isOffpathEnabled()));
					break;

				case 3000:
					result =  new Integer(m_clientContext.getClientEngine().getTask().getTaskID());
					break;

				case 3001:
					result =  m_clientContext.getClientEngine().getTask().getName();
					break;

				case 3002:
					result =  new Integer(m_clientContext.getClientEngine().getTask().getType());
					break;

				case 3003:
					// A task with no start date gives the empty string instead of a formatted
					// date; code 3004 treats a missing end date the same way.
					result =  m_clientContext.getClientEngine().getTask().getStart()!=null?IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getStart(), IsoDate.DATE_TIME):"";
					break;
					
				case 3004:
					result =  m_clientContext.getClientEngine().getTask().getEnd()!=null?IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getEnd(), IsoDate.DATE_TIME):"";
					break;
					
				case 3005:
					result =  new Integer(m_clientContext.getClientEngine().getTask().getPriority());
					break;
					
				case 3006:
					result =  m_clientContext.getClientEngine().getTask().getDescription();
					break;
					
				case 3009:
					result =  m_clientContext.getClientEngine().getTask().getSurveyCode();
					break;
					
				case 3007:
					// Codes 3007 and 3008 take the screen size from the client GUI, not from the
					// task, although they share the 3000 range.
					result = new Integer(m_clientContext.getClientGUI().getScreenWidth());
					break;
					
				case 3008:
					result = new Integer(m_clientContext.getClientGUI().getScreenHeight());
					break;
			}
		}
		catch(Exception ex)
		{
			// Only the variable's script name and the cause's toString text go into the message,
			// so the original exception type shows up in the text but its stack trace is not
			// passed on.
			throw new FSException("Error retrieving variable " + what + ". Cause: " + ex.toString());
		}

		return result;
	}
	
	// returns null when the variable was set, the null script object when the code is unknown
	public Object setSystemVar(Integer script, String what, Object arg) throws FSException
	{
		// Stays null for every handled code, which is how a successful write is signalled.
		Object result = null;

		switch(script)
		{
			default:
				// Read-only codes such as 2 or 1000, and unknown codes, land here and change
				// nothing.
				result = NullScriptObject.getNull();
				break;

			case 1:
			{
				// The exact-class check rejects any non-Integer value before the cast, so a script
				// passing a string gets a message naming the variable, not a ClassCastException.
				if(arg.getClass() != Integer.class)
					throw new FSException("Error setting " + what + ". Value must be an Integer");

				try
				{
					m_clientContext.getClientEngine().setVarIndex((Integer) arg);
				}
				catch(ArrayIndexOutOfBoundsException aex)
				{
					// Any ArrayIndexOutOfBoundsException from setting the variable index is
					// rethrown as an FSException with only its message.
					throw new FSException(aex.getMessage());
				}
				break;
			}

			case 8:
			{
				try
				{
					// Any value is accepted here because it is converted with toString; an Integer
					// 3 would set the application language to "3".
					m_clientContext.getClientDevice().setApplicationLang(arg.toString());
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			case 21:
			{
				if(arg.getClass() != Integer.class)
					throw new FSException("Error setting " + what + ". Value must be 0 or 1");

				try
				{
					// The message asks for 0 or 1, but only the type is checked here; the value is
					// passed to the device as it is, and its ArrayIndexOutOfBoundsException or
					// IOException becomes an FSException.
					m_clientContext.getClientDevice().setAutoSync((Integer) arg);
				}
				catch(ArrayIndexOutOfBoundsException aex)
				{
					throw new FSException(aex.getMessage());
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}

			case 28:
			{
				try
				{
					// Like code 8, any value is accepted and stored as its toString text.
					m_clientContext.getClientDevice().setDeviceLabel(arg.toString());
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 25:
			{
				if (arg.getClass() != Integer.class) 
					throw new FSException("Error setting " + what + ". Value must be 0 or 1");

				try 
				{
					// Codes 25 and 26 follow the same rule as code 21: an exact Integer check,
					// then the device setter, with both exception types turned into FSException.
					m_clientContext.getClientDevice().setBackgroundGPSSetting((Integer) arg);
				} 
				catch(ArrayIndexOutOfBoundsException aex) 
				{
					throw new FSException(aex.getMessage());
				} 
				catch(IOException ex) 
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 26:
			{
				if (arg.getClass() != Integer.class) 
					throw new FSException("Error setting " + what + ". Value must be 0 or 1");

				try 
				{
					m_clientContext.getClientDevice().setSyncCheckSetting((Integer) arg);
				} 
				catch(ArrayIndexOutOfBoundsException aex) 
				{
					throw new FSException(aex.getMessage());
				} 
				catch(IOException ex) 
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 30:
			{
				try
				{
					// Codes 29 to 35 cast the argument without the exact-class check used by codes
					// 21, 25 and 26, and only an IOException from the device setter is turned into
					// an FSException.
					m_clientContext.getClientDevice().setChoosePhotoEnabled((Integer)arg);
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 35:
			{
				try
				{
					m_clientContext.getClientDevice().setHardwareBackButtonEnabled((Integer)arg);
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 31:
			{
				try
				{
					// The first argument picks which of the three settings read by
					// getQuitMenuEnabled is changed, matching codes 31 to 33 in getVar.
					m_clientContext.getClientDevice().setQuitMenuEnabled(1, (Integer)arg);
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 32:
			{
				try
				{
					m_clientContext.getClientDevice().setQuitMenuEnabled(2, (Integer)arg);
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 33:
			{
				try
				{
					m_clientContext.getClientDevice().setQuitMenuEnabled(3, (Integer)arg);
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 29:
			{
				try
				{
					m_clientContext.getClientDevice().setNavigationPosition((Integer)arg);
				}
				catch(IOException ex)
				{
					throw new FSException(ex.getMessage());
				}
				break;
			}
			
			case 1004:
			{
				// Codes 1004 and 2001 to 2014 share one rule: check the exact value type, update
				// the in-memory current response, then save that response through the device.
				if(arg.getClass() != String.class)
					throw new FSException("Error setting " + what + ". Value must be a String");

				try 
				{
					// The change to the response happens before the save, so if saving throws, the
					// in-memory response keeps the new value while the script only sees the
					// generic "Error saving response." message.
					m_clientContext.getClientEngine().getResponse().setLang(arg.toString());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				} 
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2001:
			{
				if(arg.getClass() != String.class)
					throw new FSException("Error setting " + what + ". Value must be a String");

				try
				{
					m_clientContext.getClientEngine().getResponse().setName(arg.toString());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2005:
			{
				if(arg.getClass() != String.class)
					throw new FSException("Error setting " + what + ". Value must be a String");

				try
				{
					m_clientContext.getClientEngine().getResponse().setExternalID(arg.toString());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2006:
			{
				if(arg.getClass() != String.class)
					throw new FSException("Error setting " + what + ". Value must be a String");

				try
				{
					m_clientContext.getClientEngine().getResponse().setComment(arg.toString());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2007:
			{
				if(arg.getClass() != Integer.class)
					throw new FSException("Error setting " + what + ". Value must be a 1 or 0");

				try
				{
					// Any Integer is unboxed and stored here; the 1 or 0 in the message is not
					// enforced in this method.
					m_clientContext.getClientEngine().getResponse().setClientSyncAction(((Integer)arg).intValue());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2008:
			{
				if(arg.getClass() != String.class)
					throw new FSException("Error setting " + what + ". Value must be a String");

				try
				{
					m_clientContext.getClientEngine().getResponse().setColour(arg.toString());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2011:
			{
				if(arg.getClass() != Integer.class)
					throw new FSException("Error setting " + what + ". Value must be a int constant");

				try
				{
					// Any Integer is stored as the backcheck status; getVar code 2011 reads it
					// back as an Integer.
					m_clientContext.getClientEngine().getResponse().setBackcheckStatus(((Integer)arg).intValue());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}

			case 2012:
			{
				if(arg.getClass() != String.class)
					throw new FSException("Error setting " + what + ". Value must be a String");

				try
				{
					m_clientContext.getClientEngine().getResponse().setBackcheckNotes(arg.toString());
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}
			
			case 2014:
			{
				if(arg.getClass() != Integer.class)
					throw new FSException("Error setting " + what + ". Value must be a int constant");

				try
				{
					// The script's integer becomes a boolean through GeneralUtils.intToBoolean,
					// the reverse of getVar's booleanToInt conversion for code 2014.
					m_clientContext.getClientEngine().getResponse()
					.setOffpathEnabled(GeneralUtils.intToBoolean(((Integer)arg).intValue()));
					m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
				}
				catch(IOException e)
				{
					throw new FSException("Error saving response.");
				}
				break;
			}
		}

		return result;
	}

	public void setVariableVar(Variable var, String what, Object arg) throws Exception
	{
			// Throws for every argument, so OnShow scripts can assign only to reserved system
			// variables through setSystemVar.
			throw new FSException("OnShow dose not support setting non-system variables");
	}

	/**
	 * The alias names the target variable and goes to the engine unchanged along with params;
	 * unknown codes give the null script object, and FSExceptions from the engine pass straight
	 * through because nothing is caught here.
	 */
	public Object callVariableFunction(Integer script, String alias, Vector params) throws FSException
	{
		Object result;

		switch(script)
		{
			default:
				result = NullScriptObject.getNull();
				break;

			case 1000:
				result = m_engine.functionGetVarValue(alias, params);
				break;

			case 1001:
				result = m_engine.functionGetVarLabel(alias, params);
				break;

			case 1002:
				result = m_engine.functionGetVarMissing(alias, params);
				break;
				
		   case 1006:
				result = m_engine.functionGetVarCategoryCount(alias, params);
				break;

			case 1007:
				result = m_engine.functionGetSelectedCount(alias, params);
				break;

			case 1008:
				// Codes 1008, 1009 and 1010 also pass the engine's current variable index, read at
				// call time, so their result depends on which variable is being shown; the other
				// codes use only the alias and parameters.
				result = m_engine.functionSelected(alias, m_clientContext.getClientEngine().getVarIndex(), params);
				break;

			case 1009:
				result = m_engine.functionInclude(alias, m_clientContext.getClientEngine().getVarIndex(), params);
				break;

			case 1010:
				result = m_engine.functionExclude(alias, m_clientContext.getClientEngine().getVarIndex(), params);
				break;

			case 1011:
				result = m_engine.functionExcludeAll(alias, params);
				break;

			case 1012:
				result = m_engine.functionIncludeAll(alias, params);
				break;

			case 1016:
				result = m_engine.functionGetValueAtRank(alias, params);
				break;

			case 1017:
				result = m_engine.functionGetRankOfValue(alias, params);
				break;

			case 1020:
				result = m_engine.functionOffpath(alias, params);
				break;
				
			case 1029:
				// Codes 1029 to 1032 and 1039 to 1042 act on a variable's category items through
				// the engine, with the alias choosing the variable.
				result = m_engine.functionCategoryLoadProjectFile(alias, params);
				break;
				
			case 1030:
				result = m_engine.functionCategoryAddItem(alias, params);
				break;
				
			case 1031:
				result = m_engine.functionCategoryRemoveItem(alias, params);
				break;
				
			case 1032:
				result = m_engine.functionCategoryRemoveAll(alias, params);
				break;			

		   case 1036:
				result = m_engine.functionVarAny(alias, params);
				break;

		   case 1037:
				result = m_engine.functionVarAnswered(alias, params);
				break;

		   case 1038:
				result = m_engine.functionVarURL(alias, params);
				break;
				
			case 1039:
				result = m_engine.functionCategoryShowItem(alias, params);
				break;
				
			case 1040:
				result = m_engine.functionCategoryHideItem(alias, params);
				break;
				
			case 1041:
				result = m_engine.functionCategoryShowAllItems(alias, params);
				break;
				
			case 1042:
				result = m_engine.functionCategoryHideAllItems(alias, params);
				break;
				
			case 1043:
				// Codes 1043 and 1044 show or hide the aliased variable, while callFunction codes
				// 313 and 314 reach the engine's separate showVar and hideVar functions, which
				// take only the parameter vector.
				result = m_engine.functionVarShow(alias, params);
				break;
				
			case 1044:
				result = m_engine.functionVarHide(alias, params);
				break;		
		}

		return result;
	}

	/**
	 * Dispatches functions that are not tied to a variable: params goes to the engine unchanged,
	 * codes not listed here give the null script object, and FSExceptions from the engine pass
	 * straight through.
	 */
	public Object callFunction(Integer script, Vector params) throws FSException
	{
		Object result;

		switch(script)
		{
			default:
				result = NullScriptObject.getNull();
				break;

			case 300:
				result = m_engine.functionStrLength(params);
				break;

			case 301:
				result = m_engine.functionStrIsInt(params);
				break;

			case 302:
				result = m_engine.functionStrReplace(params);
				break;

			case 303:
				result = m_engine.functionStrTrim(params);
				break;

			case 304:
				result = m_engine.functionStrLeft(params);
				break;			

			case 305:
				result = m_engine.functionStrRight(params);
				break;

			case 306:
				result = m_engine.functionStrMid(params);
				break;

			case 307:
				result = m_engine.functionStrLower(params);
				break;

			case 308:
				result = m_engine.functionStrUpper(params);
				break;

			case 311:
				result = m_engine.functionStrIn(params);
				break;
				
			case 313:
				result = m_engine.functionShowVar(params);
				break;

			case 314:
				result = m_engine.functionHideVar(params);
				break;

			case 200:
				result = m_engine.functionMessage(params);
				break;

			case 202:
				result = m_engine.functionRandom(params);
				break;

			case 206:
				result = m_engine.functionIntToStr(params);
				break;

			case 207:
				result = m_engine.functionStrToInt(params);
				break;

			case 208:
				result = m_engine.functionNumToStr(params);
				break;

			case 209:
				result = m_engine.functionStrToNum(params);
				break;

			case 220:
				result = m_engine.functionNumToInt(params);
				break;

			case 221:
				result = m_engine.functionIntToNum(params);
				break;
			
			case 229:
				// Codes 229 and 230 work with project resources through the engine; any failure
				// reaches the script as the engine's own FSException.
				result = m_engine.functionDownloadProjectResource(params);
				break;

			case 230:
				result = m_engine.functionSearchProjectResource(params);
				break;
				
			case 210:
				// Codes 210 and 211 read and write application settings through the engine, unlike
				// the device settings that setSystemVar writes directly.
				result = m_engine.functionGetAppSetting(params);
				break;

			case 211:
				result = m_engine.functionSetAppSetting(params);
				break;

			case 236:
				result = m_engine.functionNavigationDirection(params);
				break;

			case 237:
				// Codes 237, 238 and 239 get, set and clear the value through three separate
				// engine functions, each given the same parameter vector as the script passed.
				result = m_engine.functionGetMRValue(params);
				break;
				
			case 238:
				result = m_engine.functionSetMRValue(params);
				break;
				
			case 239:
				result = m_engine.functionClearMRValue(params);
				break;
		}

		return result;
	}
}
