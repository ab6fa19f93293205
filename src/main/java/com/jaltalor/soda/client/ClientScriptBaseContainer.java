/*
 * Maps the numeric indexes of a script interpreter onto values and actions of the client. getVar
 * reads device, project, response and task properties. setSystemVar writes a subset of the same
 * indexes, and each response change is saved through the device. setVariableVar stores script
 * values into a survey Variable according to its type. callVariableFunction and callFunction
 * forward indexed calls to the function methods of the ClientScriptEngine. For an index that has
 * no case, each method except setVariableVar returns NullScriptObject.getNull().
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Version;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import murlen.util.fscriptME.FSException;

import org.kobjects.isodate.IsoDate;

/**
 * Each method uses its own index space, so one number can mean different things in different
 * methods. For example, 12 in getVar reports photo support, while 12 in callFunction calls
 * functionSuspend.
 */
public class ClientScriptBaseContainer extends ClientScriptAbstractContainer {
	/**
	 * m_clientContext and m_engine, used by every method below, are not declared in this class, so
	 * they come from ClientScriptAbstractContainer, which receives these two arguments.
	 */
	public ClientScriptBaseContainer(ClientContext clientContext, ClientScriptEngine engine) {
		super(clientContext, engine);
	}

	@Override
	public Object getVar(Integer index, String variable) throws FSException {
		// Any exception thrown inside a case becomes an FSException that names the script
		// variable. Because unboxing a null index in the switch also happens inside this try, a
		// null index produces the same FSException.
		try {
			switch (index) {
			case 1:
				return new Integer(m_clientContext.getClientEngine().getVarIndex());
			case 2:
				// Current wall-clock time, formatted as an ISO date-time string.
				return IsoDate.dateToString(new Date(System.currentTimeMillis()), IsoDate.DATE_TIME);

			case 3:
				return m_clientContext.getClientDevice().getServiceURL();
			case 4:
				return m_clientContext.getClientDevice().getUsername();
			case 5:
				return m_clientContext.getClientDevice().getPassword();
			case 6:
				// Indexes 6 and 7 are fixed values, Integer 0 and an empty string, and consult no
				// state.
				return new Integer(0);
			case 7:
				return "";
			case 8:
				return m_clientContext.getClientDevice().getApplicationLang();
			case 9:
			{
				// The version string is parsed again on every read of 9, 10 or 11. A parse failure
				// reaches the catch below and becomes an FSException.
				Version ver = Version.parseVersion(m_clientContext.getClientDevice().getApplicationVersion());
				return new Integer(ver.getMajor());
			}
			case 10:
			{
				Version ver = Version.parseVersion(m_clientContext.getClientDevice().getApplicationVersion());
				return new Integer(ver.getMinor());
			}
			case 11:
			{
				Version ver = Version.parseVersion(m_clientContext.getClientDevice().getApplicationVersion());
				return new Integer(ver.getBuild());
			}

			case 12: 
				// These call the same engine functions as callFunction indexes 219 and 218,
				// passing an empty parameter vector, so the result has whatever type those
				// functions return.
				return m_engine.functionSupportsPhoto(new Vector<Object>());
			case 13: 
				return m_engine.functionSupportsGPS(new Vector<Object>());
			case 14: 
				// Capability flags are converted from boolean to Integer with
				// GeneralUtils.booleanToInt so that scripts receive numbers.
				return new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().audioCaptureSupported()));
			case 15: 
				return new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().videoCaptureSupported()));
			case 16: 
				return new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().barcodeRecognitionSupported()));
			case 17: 
				return new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().audioPlaybackSupported()));
			case 18: 
				return new Integer(GeneralUtils.booleanToInt(m_clientContext.getMultiMediaManager().videoPlaybackSupported()));
				
			case 19: 
				return m_clientContext.getClientDevice().getPlatformName();
			case 20: 
				return new String(m_clientContext.getClientDevice().getPlatformVersion());
			case 21: 
				return new Integer(m_clientContext.getClientDevice().getAutoSync());
			case 22: 
				return new Integer(m_clientContext.getClientDevice().getBatteryLevel());
			case 23: 
				return new Integer(m_clientContext.getClientDevice().getVolumeLevel());
			case 24: 
				return m_clientContext.getClientDevice().getPlatformModel();
			case 25: 
				return new Integer(m_clientContext.getClientDevice().getBackgroundGPSSetting());
			case 26: 
				return new Integer(m_clientContext.getClientDevice().getSyncCheckSetting());
			case 27: 
				return m_clientContext.getClientDevice().getHardwareID();
			case 28: 
				return m_clientContext.getClientDevice().getDeviceLabel();
			case 29: 
			    return new Integer(m_clientContext.getClientDevice().getNavigationPosition());
			case 30: 
			    return new Integer(m_clientContext.getClientDevice().getChoosePhotoEnabled());

            case 31:
                // Indexes 31, 32 and 33 read the same device setting, selected by the argument 1,
                // 2 or 3. setSystemVar writes those same three slots.
                return new Integer(m_clientContext.getClientDevice().getQuitMenuEnabled(1));
            case 32:
                return new Integer(m_clientContext.getClientDevice().getQuitMenuEnabled(2));
            case 33:
                return new Integer(m_clientContext.getClientDevice().getQuitMenuEnabled(3));

            case 35:
			    return new Integer(m_clientContext.getClientDevice().getHardwareBackButtonEnabled());

			case 1000:
				// The 1000 range describes the project and revision of the task the engine
				// currently holds. 1004 instead comes from the current response.
				return new Integer(m_clientContext.getClientEngine().getTask().getProject().getProjectID());
			case 1001:
				return m_clientContext.getClientEngine().getTask().getProject().getProjectName();
			case 1002:
				return new Integer(m_clientContext.getClientEngine().getTask().getProjectRevision().getRevision());
			case 1003:
				return m_clientContext.getClientEngine().getTask().getProjectRevision().getRevisionName();
			case 1004:
				return m_clientContext.getClientEngine().getResponse().getLang();
			case 1005:
				return IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getProject().getProjectCreated(), IsoDate.DATE_TIME);
			case 1006:
				return IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getProject().getProjectModified(), IsoDate.DATE_TIME);
			case 2000:
				return new Integer(m_clientContext.getClientEngine().getResponse().getResponseID());
			case 2001:
				return m_clientContext.getClientEngine().getResponse().getName();
			case 2002:
				// The reported elapsed value is the response's stored elapsed value plus the
				// engine's own elapsed value. For example, a stored 120 and an engine value of 30
				// give Integer 150.
				return new Integer(m_clientContext.getClientEngine().getResponse().getElapsed() + m_clientContext.getClientEngine().getElapsed());

			case 2003:
				return IsoDate.dateToString(m_clientContext.getClientEngine().getResponse().getCreated(), IsoDate.DATE_TIME);
			case 2004:
				return IsoDate.dateToString(m_clientContext.getClientEngine().getResponse().getModified(), IsoDate.DATE_TIME);
			case 2005:
				return m_clientContext.getClientEngine().getResponse().getExternalID();
			case 2006:
				return m_clientContext.getClientEngine().getResponse().getComment();
			case 2007:
				return new Integer(m_clientContext.getClientEngine().getResponse().getClientSyncAction());
			case 2008:
				return m_clientContext.getClientEngine().getResponse().getColour();
			case 2009:
				return m_clientContext.getClientEngine().getResponse().getAlarmName();
			case 2010:
				return m_clientContext.getClientEngine().getResponse().getAlarmReminder();
			case 2011:
				return new Integer(m_clientContext.getClientEngine().getResponse().getBackcheckStatus());
			case 2012:
				return m_clientContext.getClientEngine().getResponse().getBackcheckNotes();
			case 2014:
				return new Integer(GeneralUtils.booleanToInt(m_clientContext.getClientEngine().getResponse().isOffpathEnabled()));

			case 3000:
				return new Integer(m_clientContext.getClientEngine().getTask().getTaskID());
			case 3001:
				return m_clientContext.getClientEngine().getTask().getName();
			case 3002:
				return new Integer(m_clientContext.getClientEngine().getTask().getType());
			case 3003:
				// A task without a start date yields an empty string instead of passing null to
				// IsoDate.dateToString. 3004 handles the end date the same way.
				if (m_clientContext.getClientEngine().getTask().getStart() != null) {
					return IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getStart(), IsoDate.DATE_TIME);
				} else {
					return "";
				}
			case 3004:
				if (m_clientContext.getClientEngine().getTask().getEnd() != null) {
					return IsoDate.dateToString(m_clientContext.getClientEngine().getTask().getEnd(), IsoDate.DATE_TIME);
				} else {
					return "";
				}
			case 3005:
				return new Integer(m_clientContext.getClientEngine().getTask().getPriority());
			case 3006:
				return m_clientContext.getClientEngine().getTask().getDescription();
			case 3007:
				// Indexes 3007 and 3008 come from the GUI's screen size, not from the task.
				return new Integer(m_clientContext.getClientGUI().getScreenWidth());
			case 3008:
				return new Integer(m_clientContext.getClientGUI().getScreenHeight());
			case 3009:
				return m_clientContext.getClientEngine().getTask().getSurveyCode();
			case 30010:
				return new Integer(m_clientContext.getClientEngine().getTask().getGroupNum());				
			}
		} catch (Exception e) {
			throw new FSException("Error retrieving variable " + variable + ". Cause: " + e.toString());
		}

		// Reached only when no case matched. Every matched case returns or throws before this
		// point.
		return NullScriptObject.getNull();
	}

	@Override
	public Object setSystemVar(Integer varIndex, String variable, Object value) throws FSException {
		// result stays null for every handled index. Only the default branch sets it to the null
		// script object, so the caller can tell a write that happened from an unknown index.
		NullScriptObject result = null;

		switch (varIndex.intValue()) {
		case 1:
			// This compares the exact class, so only an Integer passes. A Double such as 1.0 is
			// rejected even though it holds a whole number.
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be an Integer");
			}
			try {
				// setVarIndex signals an out-of-range index with ArrayIndexOutOfBoundsException.
				// That exception is turned into an FSException carrying the same message.
				m_clientContext.getClientEngine().setVarIndex((Integer) value);
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 8:
			try {
				// value.toString() lets a value of any type through; there is no type check for 8
				// or 28.
				m_clientContext.getClientDevice().setApplicationLang(value.toString());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 21:
			// Only the type is checked here, despite the message. Any range limit is left to
			// setAutoSync, and its ArrayIndexOutOfBoundsException is translated. Cases 25 and 26
			// follow the same pattern.
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be 0 or 1");
			}
			try {
				m_clientContext.getClientDevice().setAutoSync(((Integer) value).intValue());
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new FSException(ex.getMessage());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 25:
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be 0 or 1");
			}
			try {
				m_clientContext.getClientDevice().setBackgroundGPSSetting(((Integer) value).intValue());
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new FSException(ex.getMessage());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 26:
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be 0 or 1");
			}
			try {
				m_clientContext.getClientDevice().setSyncCheckSetting(((Integer) value).intValue());
			} catch (ArrayIndexOutOfBoundsException ex) {
				throw new FSException(ex.getMessage());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 28:
			try {
				m_clientContext.getClientDevice().setDeviceLabel(value.toString());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 29:
			try {
	            // The value is cast directly. Only the device's IOException is translated into
	            // FSException in this case, and in cases 30 to 35.
	            m_clientContext.getClientDevice().setNavigationPosition(((Integer) value).intValue());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;
		case 30:
			try {
                m_clientContext.getClientDevice().setChoosePhotoEnabled(((Integer) value).intValue());
			} catch (IOException ex) {
				throw new FSException(ex.getMessage());
			}
			break;

		case 31:
            try {
                // Writes slot 1 of the same setting that getVar index 31 reads. Cases 32 and 33
                // write slots 2 and 3.
                m_clientContext.getClientDevice().setQuitMenuEnabled(1, (Integer) value);
            }
            catch (IOException ex) {
                throw new FSException(ex.getMessage());
            }
			break;
        case 32:
            try {
                m_clientContext.getClientDevice().setQuitMenuEnabled(2, (Integer) value);
            }
            catch (IOException ex) {
                throw new FSException(ex.getMessage());
            }
            break;
        case 33:
            try {
                m_clientContext.getClientDevice().setQuitMenuEnabled(3, (Integer) value);
            }
            catch (IOException ex) {
                throw new FSException(ex.getMessage());
            }
            break;

        case 35:
            try {
                m_clientContext.getClientDevice().setHardwareBackButtonEnabled(((Integer) value).intValue());
            }
            catch (IOException ex) {
                throw new FSException(ex.getMessage());
            }
            break;

        // Each response case first changes a field on the engine's current response and then saves
        // that whole response through the device. The order matters: saving first would store the
        // old value. An IOException is replaced by a fixed message, so its cause is not kept.
        case 1004: // Response Variables
			if (value.getClass() != String.class) {
				throw new FSException("Error setting " + variable + ". Value must be a String");
			}
			try {
				// The same index, 1004, is read by getVar, so a script can read back the language
				// it set.
				m_clientContext.getClientEngine().getResponse().setLang((String) value);
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2001:
			if (value.getClass() != String.class) {
				throw new FSException("Error setting " + variable + ". Value must be a String");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setName(((String) value));
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2005:
			if (value.getClass() != String.class) {
				throw new FSException("Error setting " + variable + ". Value must be a String");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setExternalID(((String) value));
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2006:
			if (value.getClass() != String.class) {
				throw new FSException("Error setting " + variable + ". Value must be a String");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setComment((String) value);
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2007:
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be a 1 or 0");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setClientSyncAction((Integer) value);
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2008:
			if (value.getClass() != String.class) {
				throw new FSException("Error setting " + variable + ". Value must be a String");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setColour((String) value);
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2011:
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be a int constant");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setBackcheckStatus((Integer) value);
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2012:
			if (value.getClass() != String.class) {
				throw new FSException("Error setting " + variable + ". Value must be a String");
			}
			try {
				m_clientContext.getClientEngine().getResponse().setBackcheckNotes((String) value);
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		case 2014:
			if (value.getClass() != Integer.class) {
				throw new FSException("Error setting " + variable + ". Value must be a int constant");
			}
			try {
				// The Integer is turned into a boolean by GeneralUtils.intToBoolean before it is
				// stored. getVar 2014 turns it back into an Integer with booleanToInt.
				m_clientContext.getClientEngine().getResponse().setOffpathEnabled(GeneralUtils.intToBoolean((Integer) value));
				m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
			} catch (IOException ex) {
				throw new FSException("Error saving response.");
			}
			break;
		default:
			// Unknown indexes are not an error here. The null script object signals to the caller
			// that nothing was set.
			result = NullScriptObject.getNull();
			break;
		}

		return result;
	} 

	@Override
	public void setVariableVar(Variable var, String variable, Object value) throws Exception {
		switch (var.getType()) {
		case 1: 
			// A numeric variable accepts either Double or Integer. An Integer uses the int
			// overload of setValue, so a script value of 3 is stored as int 3, not as 3.0.
			if (value instanceof Double) {
				var.setValue(((Double) value).doubleValue());
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			} else if (value instanceof Integer) {
				var.setValue(((Integer) value).intValue());
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			} else {
				// Rejecting a value throws before any field of var changes, so the Variable keeps
				// its earlier value.
				throw new FSException("Failed to set variable. " + variable + " is of type Integer or Double");
			}
			break;
		case 2: 
			if (value instanceof String) {
				var.setValue((String) value);
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			} else {
				throw new FSException("Failed to set variable. " + variable + " is of type String");
			}
			break;
		case 3:
			if (value instanceof String) {
				// The string must be an ISO date-time. A parse error from IsoDate.stringToDate
				// leaves this method, which is declared to throw Exception. A non-String value
				// takes no branch, leaves var unchanged and raises no error.
				var.setValue(IsoDate.stringToDate((String) value, IsoDate.DATE_TIME));
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			}
			break;
		case 4: 
			// Only Integer is accepted here, unlike type 1. A Double is rejected.
			if (value instanceof Integer) {
				var.setValue(((Integer) value).intValue());
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			} else {
				throw new FSException("Failed to set variable. " + variable + " is of type Integer");
			}
			break;
		case 5:
			if (value instanceof String) {
				String set = (String) value;
				// The set is parsed from its string form by SetVariable.parseSet. As with types 3
				// and 6, a non-String value is ignored without error.
				var.setValue(SetVariable.parseSet(set));
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			}
			break;
		case 6: 
			if (value instanceof String) {
				String rank = (String) value;
				// RankVariable.parseRank builds the ranking from the string before it is stored.
				var.setValue(RankVariable.parseRank(rank));
				var.setMissing(0);
				var.setOffpath(false);
				m_clientContext.getClientEngine().getVariables().setVariable(var);
			}
			break;
		default:
			// Any type code other than 1 to 6 cannot be assigned from a script.
			throw new FSException("Variables of type " + var.getType() + " cannot be set in scripting.");
		}
	}

	@Override
	public Object callVariableFunction(Integer index, String methodName, Vector params) throws FSException {
	    Object res;
		switch (index.intValue()) {
		case 1000:
			res = m_engine.functionGetVarValue(methodName, params);
			break;
		case 1001:
			res = m_engine.functionGetVarLabel(methodName, params);
			break;
		case 1002:
			res = m_engine.functionGetVarMissing(methodName, params);
			break;
		case 1003:
			res = m_engine.functionGetVarType(methodName, params);
			break;
		case 1004:
			res = m_engine.functionGetVarCategoryID(methodName, params);
			break;
		case 1005:
			res = m_engine.functionGetVarCategoryName(methodName, params);
			break;
		case 1006:
			res = m_engine.functionGetVarCategoryCount(methodName, params);
			break;
		case 1007:
			res = m_engine.functionGetSelectedCount(methodName, params);
			break;
		case 1008:
			// Cases 1008, 1009 and 1010 also pass the engine's current variable index, which
			// getVar and setSystemVar index 1 read and write.
			res = m_engine.functionSelected(methodName, m_clientContext.getClientEngine().getVarIndex(), params);
			break;
		case 1009:
			res = m_engine.functionInclude(methodName, m_clientContext.getClientEngine().getVarIndex(), params);
			break;
		case 1010:
			res = m_engine.functionExclude(methodName, m_clientContext.getClientEngine().getVarIndex(), params);
			break;
		case 1011:
			res = m_engine.functionExcludeAll(methodName, params);
			break;
		case 1012:
			res = m_engine.functionIncludeAll(methodName, params);
			break;
		case 1016:
			res = m_engine.functionGetValueAtRank(methodName, params);
			break;
		case 1017:
			res = m_engine.functionGetRankOfValue(methodName, params);
			break;
		case 1018:
			res = m_engine.functionSetRankOfValue(methodName, params);
			break;
		case 1019:
			res = m_engine.functionClear(methodName, params);
			break;
		case 1020:
			res = m_engine.functionOffpath(methodName, params);
			break;
		case 1021:
			res = m_engine.functionSubSet(methodName, params);
			break;
		case 1022:
			res = m_engine.functionIncludeSet(methodName, params);
			break;
		case 1023:
			res = m_engine.functionExcludeSet(methodName, params);
			break;
		case 1024:
			res = m_engine.functionCaptureLocation(methodName, params);
			break;
		case 1025:
			res = m_engine.functionItemDisplayOrder(methodName, params);
			break;
		case 1026:
			res = m_engine.functionAsInt(methodName, params);
			break;
		case 1027:
			res = m_engine.functionAsNum(methodName, params);
			break;
		case 1028:
			res = m_engine.functionFileSize(methodName, params);
			break;
		case 1029:
			res = m_engine.functionCategoryLoadProjectFile(methodName, params);
			break;
		case 1030:
			res = m_engine.functionCategoryAddItem(methodName, params);
			break;
		case 1031:
			res = m_engine.functionCategoryRemoveItem(methodName, params);
			break;
		case 1032:
			res = m_engine.functionCategoryRemoveAll(methodName, params);
			break;
		case 1033:
			res = m_engine.functionGPSAccuracy(methodName, params);
			break;
		case 1034:
			res = m_engine.functionAudioStartCaptrue(methodName, params);
			break;
		case 1035:
			res = m_engine.functionAudioStopCaptrue(methodName, params);
			break;
		case 1036:
			res = m_engine.functionVarAny(methodName, params);
			break;
		case 1037:
			res = m_engine.functionVarAnswered(methodName, params);
			break;
		case 1045:
			res = m_engine.functionMediaLength(methodName, params);
			break;
		case 104:
			// Indexes below 1000 are also routed here. 213 reaches functionLoop in the overload
			// that takes methodName, while callFunction 213 uses the overload without it.
			res = m_engine.functionGoto(methodName, params);
			break;
		case 203:
			res = m_engine.functionGetDateField(methodName, params);
			break;
		case 204:
			res = m_engine.functionSetDateField(methodName, params);
			break;
		case 213:
			res = m_engine.functionLoop(methodName, params);
			break;
		case 227:
			res = m_engine.functionRollDateField(methodName, params);
			break;
		default:
			// Unknown indexes yield the null script object rather than an exception.
			res = NullScriptObject.getNull();
			break;
		}
		return res;
	}

	@Override
	public Object callFunction(Integer index, Vector params) throws FSException {
		Object res;
		switch (index.intValue()) {
		case 10:
			res = m_engine.functionSave(params);
			break;
		case 11:
			res = m_engine.functionDiscard(params);
			break;
		case 12:
			res = m_engine.functionSuspend(params);
			break;
		case 13:
			res = m_engine.functionDisqualify(params);
			break;
		case 100:
			res = m_engine.functionReload(params);
			break;
		case 101:
			res = m_engine.functionNext(params);
			break;
		case 102:
			res = m_engine.functionBack(params);
			break;
		case 103:
			res = m_engine.functionNextGroup(params);
			break;
		case 105:
			res = m_engine.functionQuitPassword(params);
			break;
		case 200:
			res = m_engine.functionMessage(params);
			break;
		case 201:
			try {
			    // Index 201 returns Integer 1 without calling the engine.
			    res = new Integer(1);
			} catch (Exception ex) {
			    res = new Integer(0);
			}
			break;
		case 202:
			res = m_engine.functionRandom(params);
			break;
		case 205:
			res = m_engine.functionDateDiff(params);
			break;
		case 206:
			res = m_engine.functionIntToStr(params);
			break;
		case 207:
			res = m_engine.functionStrToInt(params);
			break;
		case 208:
			res = m_engine.functionNumToStr(params);
			break;
		case 209:
			res = m_engine.functionStrToNum(params);
			break;
		case 210:
			res = m_engine.functionGetAppSetting(params);
			break;
		case 211:
			res = m_engine.functionSetAppSetting(params);
			break;
		case 212:
			res = m_engine.functionGetSystemProperty(params);
			break;
		case 213:
			res = m_engine.functionLoop(params);
			break;
		case 214:
			res = m_engine.functionRound(params);
			break;
		case 217:
			res = m_engine.functionInitGPS(params);
			break;
		case 218:
			// These are the same engine functions that getVar indexes 13 and 12 call with an empty
			// vector. Here the script's own params are passed.
			res = m_engine.functionSupportsGPS(params);
			break;
		case 219:
			res = m_engine.functionSupportsPhoto(params);
			break;
		case 220:
			res = m_engine.functionNumToInt(params);
			break;
		case 221:
			res = m_engine.functionIntToNum(params);
			break;
		case 224:
			res = m_engine.functionSendMessage(params);
			break;
		case 225:
			res = m_engine.functionDisplayImage(params);
			break;
		case 226:
			res = m_engine.functionHTTPGET(params);
			break;
		case 229:
			res = m_engine.functionDownloadProjectResource(params);
			break;
		case 230:
			res = m_engine.functionSearchProjectResource(params);
			break;
		case 231:
			res = m_engine.functionCreateDate(params);
			break;
		case 232:
			res = m_engine.functionFormatDate(params);
			break;
		case 233:
			res = m_engine.functionMinuteOfDay(params);
			break;
		case 234:
			res = m_engine.functionGetMonthName(params);
			break;
		case 235:
			res = m_engine.functionDistanceBetween(params);
			break;
		case 236:
			res = m_engine.functionNavigationDirection(params);
			break;
		case 237:
			res = m_engine.functionGetMRValue(params);
			break;
		case 238:
			res = m_engine.functionSetMRValue(params);
			break;
		case 239:
			res = m_engine.functionClearMRValue(params);
			break;
		case 300:
			res = m_engine.functionStrLength(params);
			break;
		case 301:
			res = m_engine.functionStrIsInt(params);
			break;
		case 302:
			res = m_engine.functionStrReplace(params);
			break;
		case 303:
			res = m_engine.functionStrTrim(params);
			break;
		case 304:
			res = m_engine.functionStrLeft(params);
			break;
		case 305:
			res = m_engine.functionStrRight(params);
			break;
		case 306:
			res = m_engine.functionStrMid(params);
			break;
		case 307:
			res = m_engine.functionStrLower(params);
			break;
		case 308:
			res = m_engine.functionStrUpper(params);
			break;
		case 309:
			res = m_engine.functionStrValidate(params);
			break;
		case 310:
			res = m_engine.functionWait(params);
			break;
		case 311:
			res = m_engine.functionStrIn(params);
			break;
		case 312:
			res = m_engine.functionIsOnline(params);
			break;
		case 400:
			res = m_engine.functionBTAsmaConnect(params);
			break;
		case 401:
			res = m_engine.functionBTAsmaRead(params);
			break;
		case 402:
			res = m_engine.functionBTAsmaClose(params);
			break;
		case 500:
			res = m_engine.functionIsAlarmRegistered(params);
			break;
		case 501:
			res = m_engine.functionRegisterAlarm(params);
			break;
		case 502:
			res = m_engine.functionUnregisterAlarm(params);
			break;
		case 503:
			res = m_engine.functionRegisterReminder(params);
			break;
		case 504:
			res = m_engine.functionUnregisterReminder(params);
			break;
		case 505:
			res = m_engine.functionAcknowledgeAlarm(params);
			break;
		case 508:
			res = m_engine.functionNextAlarmTime(params);
			break;
		case 509:
			res = m_engine.functionNextAlarmName(params);
			break;
		case 510:
			res = m_engine.functionSetTimeout(params);
			break;
		default:
			// Like the other dispatchers, an index with no case gives the null script object.
			res = NullScriptObject.getNull();
			break;
		}
		return res;
	}

}
