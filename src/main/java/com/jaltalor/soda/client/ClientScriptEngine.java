package com.jaltalor.soda.client;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.ScriptConstants;
import com.jaltalor.soda.common.ScriptFunctionMaps;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.FormComponent;
import com.jaltalor.soda.common.project.Label;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.GPSVariable;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javame.regexp.RE;

import murlen.util.fscriptME.FSException;
import murlen.util.fscriptME.FScript;

import org.kobjects.isodate.IsoDate;

/**
 * This class represents a SODA Script 'compiler' and interpreter for the
 * client.
 */
public class ClientScriptEngine extends FScript implements SODALocationListener
{
    public static final int SCRIPT_TYPE_DEFAULT = 0;
    public static final int SCRIPT_TYPE_SHOW = 1;

    public static final int PROCESS_DIALOG_DELAY = 200;

    private static Hashtable m_scriptConstantsHash;
    private static Hashtable m_scriptVariables;
    private static Hashtable m_scriptFunctions;
    private static Hashtable m_variableFunctions;

    private ClientContext m_clientContext;
    private Random m_random;

    private ClientScriptBaseContainer m_defaultScriptContainer;
    private ClientScriptOnShowContainer m_onShowScriptContainer;
    private ClientScriptAbstractContainer m_currentScriptContainer;

    private boolean m_terminates;
    private String m_alias;
    private int m_closeAction;
    private boolean m_syncConfirmation;

    private boolean m_locationFailed;
    private GPSVariable m_location;

    /**
     * The four lookup tables are static, yet the constructor reloads them, so each new engine
     * replaces the tables that every other instance reads.
     */
    public ClientScriptEngine(ClientContext context)
    {
        m_clientContext = context;
        ScriptFunctionMaps maps = new ScriptFunctionMaps();
        m_scriptConstantsHash = maps.getScriptConstantsHash();
        m_scriptVariables = maps.getScriptVariables();
        m_scriptFunctions = maps.getScriptFunctions();
        m_variableFunctions = maps.getVariableFunctions();

        // The generator is seeded from the clock, so two engines created in the same millisecond
        // give the same sequence.
        m_random = new Random(System.currentTimeMillis());

        m_defaultScriptContainer = new ClientScriptBaseContainer(context, this);
        m_onShowScriptContainer = new ClientScriptOnShowContainer(context, this);
        // Scripts run in the default container unless runEventScript is asked for
        // SCRIPT_TYPE_SHOW.
        m_currentScriptContainer = m_defaultScriptContainer;
    }

    /**
     * Gets a string representation of the variable type. It is used to create
     * informative error messages.
     * @param type The type of the variable
     * @return The string represenation of this type
     */
    private String VariableTypeLabel(int type)
    {
        String s;

        switch (type)
        {
            case 2:
                s = "TEXT";
                break;
            case 1:
                s = "NUMERIC";
                break;
            case 4:
                s = "CATEGORICAL";
                break;
            case 5:
                s = "SET";
                break;
            case 6:
                s = "RANK";
                break;
            case 3:
                s = "DATE";
                break;
            case 7:
                s = "IMAGE";
                break;
            case 8:
                s = "AUDIO";
                break;
            case 9:
                s = "VIDEO";
                break;
            case 10:
                s = "GPS";
                break;
            default:
                s = "UNKNOWN";
                break;
        }

        return s;
    }

    public int getCloseAction()
    {
        return m_closeAction;
    }

    public String getAlias()
    {
        return m_alias;
    }

    public boolean getSyncConfirmation()
    {
        return m_syncConfirmation;
    }

    /**
     * Runs a text script (i.e. CAPTION and QUESTOIN-LIST scripts).
     * @param script The text script. If this is a null or of zero length, then
     *   a zero length value is returned.
     * @return The string result from the text script
     * @exception FSException If there was an error
     */
    public String runTextScript(String script) throws FSException
    {
        String s;

        if ((script != null) && (script.length() != 0))
        {
            // m_terminates false marks a text script. Every navigation, save and message function
            // checks it and refuses to run, because a caption must not move the user or change the
            // response.
            m_terminates = false;
            // Text scripts always use the default container, even if the last event script ran in
            // the on-show container.
            m_currentScriptContainer = m_defaultScriptContainer;

            // reset() clears the previous script's code before the new lines are added, so one
            // engine instance can run many scripts in a row.
            this.reset();
            this.addLines(script);

            try
            {
                Object result;
                result = runCode();
                // A script that produces no value yields an empty caption rather than the text
                // "null".
                if (result == null)
                {
                    s = "";
                }
                else
                {
                    s = GeneralUtils.FormatObject(result);
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        else
        {
            s = "";
        }

        return s;
    }

    /**
     * Run an event script. These are used for ON-ENTER and ON-EXIT actions.
     * @param script The event script. If this is null or of zero length, then
     *   0 is returned.
     * @return The integer result of the script.
     * @exception FSException If there was an error
     */
    public int runEventScript(String script) throws FSException
    {
        return runEventScript(script, SCRIPT_TYPE_DEFAULT);
    }

    /**
     * Runs an ON-ENTER or ON-EXIT script. The return value is the Integer passed to exit() by a
     * navigation function: 1 next, 2 next group, 3 back, 4 goto, 5 reload, 6 save, 7 discard, 8
     * suspend, 9 disqualify. Any other result counts as 0.
     */
    public int runEventScript(String script, int scriptType) throws FSException
    {
        int i = 0;

        if ((script != null) && (script.length() != 0))
        {
            // Event scripts may navigate, so navigation functions are enabled for the whole run.
            m_terminates = true;

            // An unknown scriptType keeps whatever container was set last.
            switch (scriptType)
            {
                case SCRIPT_TYPE_DEFAULT:
                    m_currentScriptContainer = m_defaultScriptContainer;
                    break;
                case SCRIPT_TYPE_SHOW:
                    m_currentScriptContainer = m_onShowScriptContainer;
                    break;
            }

            this.reset();
            this.addLines(script);

            try
            {
                Object result;
                result = runCode();
                // Only an Integer result is meaningful, so a script ending on a string or double
                // returns 0.
                if (result instanceof Integer)
                {
                    i = ((Integer)result).intValue();
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
        }

        return i;
    }

    protected Object getVar(String name) throws FSException
	{
        return getVar(name, null);
    }

    /**
     * Resolves a script name in a fixed order. First a script constant, then a system variable
     * from the current container, and finally a project variable through functionGetVarValue.
     * Reordering would let a project variable shadow a constant or a system name.
     */
    protected Object getVar(String name, Object param) throws FSException
	{
        Object result;
        Integer id;

        // Check if it is a script constant
        result = m_scriptConstantsHash.get(name.toUpperCase(Locale.US));
        if (result == null)
        {
            // Not a script constant, check if it is a 'system' variable
            // (e.g. GPS, etc.)
            id = (Integer)m_scriptVariables.get(name.toUpperCase(Locale.US));
            if (id != null)
            {
                result = m_currentScriptContainer.getVar(id, name.toUpperCase(Locale.US));

                // The result can null or contain a NullScriptObject object.
                // Return the result if it is not a NullScriptObject object
                if ((result == null) || (result.getClass() != NullScriptObject.class))
                {
                    return result;
                }
            }

            // Not a script constant and not a 'system' variable so must be a
            // variable function (i.e. appears to be something like trip.value).
            // Try to get the value by calling function getVarValue()
            String alias;
            Vector params;

            // The alias is upper-cased with the default locale here, unlike the Locale.US lookups
            // above.
            alias = name.toUpperCase();
            params = new Vector();
            // A non-null param is passed on as the single index argument, so name[3] reads index
            // 3. With no param the engine's current index is used.
            if (param != null)
            {
                params.addElement(param);
            }

            // The variable function should should be able to handle this
            result = functionGetVarValue(alias, params);
        }

        return result;
    }

    protected void setVar(String name, Object newValue) throws FSException
	{
        setVar(name, null, newValue);
    }

    /**
     * Writes a variable. A system variable is tried first; if the container does not take the
     * value, it is written to the project variable under the alias at the chosen index.
     */
    protected void setVar(String name, Object param, Object newValue) throws FSException
	{
        Integer id;

        // Use the given index if one was provided, otherwise the engine's
        // current variable index.
        int index = m_clientContext.getClientEngine().getVarIndex();

        // All ways to set variables must support indexed variables. Check to
        // see if the second parameter is an index (i.e. Integer)
        if ((param != null) && (param.getClass() == Integer.class))
        {
            index = ((Integer)param).intValue();
        }

        // Check if this is a system variable
        id = (Integer)m_scriptVariables.get(name.toUpperCase(Locale.US));
        if (id != null)
        {
            // Found the system variable, so try and set it. If this returns
            // null, then it has been set.
            param = m_currentScriptContainer.setSystemVar(id, name.toUpperCase(Locale.US), newValue);
            if (param == null)
            {
                return;
            }
        }

        String alias;
        alias = name.toUpperCase();

        try
        {
            Variable var;

            var = lookupVariable(alias, index);
            m_currentScriptContainer.setVariableVar(var, alias, newValue);
        }
        catch (Exception e)
        {
            throw new FSException("Failed to set the value of " + alias + ". " + e.toString());
        }
    }

    /**
     * Dispatches a call. A dotted name such as trip.value is a variable function; the part after
     * the last dot picks the function and the part before it names the variable. Names without a
     * dot, and variable functions the container declines, go to the global function table.
     */
    protected Object callFunction(String name, Vector params) throws FSException
	{
        Object result;
        String alias;
        Integer id;
        int i;

        alias = name.toUpperCase(Locale.US);

        // Try and detect a variable function. This should have a dot ('.') in the name
        i = name.lastIndexOf('.');
        if (i >= 0)
        {
            alias = name.substring(i + 1).toUpperCase(Locale.US);
            String varAlias = name.substring(0, i).toUpperCase();
            id = (Integer)m_variableFunctions.get(alias);
            // A dotted name whose suffix is not a known variable function fails here, without
            // trying the global table.
            if (id == null)
            {
                throw new FSException("Variable function does not exist " + alias);
            }

            // Call the variable function
            result = m_currentScriptContainer.callVariableFunction(id, varAlias, params);

             // The result can null or contain a NullScriptObject object.
             // Return the result if it is not a NullScriptObject object
            if ((result == null) || (result.getClass() != NullScriptObject.class))
            {
                return result;
            }
        }

        id = (Integer)m_scriptFunctions.get(alias);
        if (id == null)
        {
            throw new FSException("Script function does not exist " + alias);
        }

        // Call the function. Report an error if the container does not know
        // that script function.
        result = m_currentScriptContainer.callFunction(id, params);
        // A function name in the table that the current container does not implement comes back as
        // NullScriptObject and is reported as unknown. The on-show and default containers may
        // therefore support different functions.
        if ((result != null) && (result.getClass() == NullScriptObject.class))
        {
            throw new FSException("Unknown function " + alias);
        }

        return result;
    }

    /**
     * Returns the month name for 1 to 12. MicroUtils.getMonth returns an empty string for other
     * numbers, which is turned into an error here.
     */
    public Object functionGetMonthName(Vector params) throws FSException
	{
        Object result;
        Integer value;
        String month;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
        {
            throw new FSException("INTTONUM accepts an 1 to 12 Integer");
        }

        value = (Integer)params.elementAt(0);
        month = MicroUtils.getMonth(value.intValue());
        if (month.equals(""))
        {
            throw new FSException("GETMONTHNAME accepts 1 to 12 Integer");
        }

        result = month;

        return result;
    }

    /**
     * SCRIPT FUNCTION goto(alias)
     *
     * Navigates to the specified section.
     *
     * @param alias The section alias
     * @param params Must be empty.
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed or if used in a text script.
     */
    public Object functionGoto(String alias, Vector params) throws FSException
	{
        // Every navigation function exits the interpreter. A text script must return its caption
        // instead, so these functions are refused there.
        if (m_terminates == false)
        {
            throw new FSException("GOTO cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("GOTO does not accept any parameters.");
        }

        // The goto target is stored before exit(4) so the caller can read it through getAlias()
        // after the script returns.
        m_alias = alias;
        // exit() stops the script at this call. Statements after a navigation call never run, and
        // the Integer becomes runEventScript's return value.
        exit(new Integer(4));

        return null;
    }

    /**
     * SCRIPT FUNCTION next()
     *
     * Attempts to navigate to the Next section. Unwise for this to be
     * used within any script other than the Exit item script of the form item
     * toolbar.
     *
     * NB: A runtime error will occur if this is used in the wrong context.
     *
     * @param params Must be empty.
     * @return null
     * @throws FSException Thrown if runtime
     *  parameters were specifed or if used in the wrong context.
     */
    public Object functionNext(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("NEXT cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("NEXT does not accept any parameters.");
        }

        exit(new Integer(1));
        return null;
    }

    /**
     * SCRIPT FUNCTION nextgroup()
     *
     * Attempts to navigate to the Next Form Group. Unwise for this to be
     * used within any script other than the Exit item script of the form group
     * toolbar. Similarly, unwise for this to be used for a one form form group.
     *
     * NB: A runtime error will occur if this is used in the wrong context.
     *
     * @param params Must be empty.
     * @return null
     * @throws FSException Thrown if runtime
     *  parameters were specified or if used in the wrong context.
     */
    public Object functionNextGroup(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("NEXTGROUP cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("NEXTGROUP does not accept any parameters.");
        }

        exit(new Integer(2));
        return null;
    }

    /**
     * SCRIPT FUNCTION back()
     *
     * Attempts to navigate to the previous section. Unwise for this to be
     * used within any script other than the Exit item script of the form item
     * toolbar.
     *
     * NB: A runtime error will occur if this is used in the wrong context.
     *
     * @param params Must be empty.
     * @return null
     * @throws FSException Thrown if runtime
     *  parameters were specifed or if used in the wrong context.
     */
    public Object functionBack(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("BACK cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("BACK does not accept any parameters.");
        }

        exit(new Integer(3));
        return null;
    }

    /**
     * SCRIPT FUNCTION reload()
     *
     * Triggers the current section to be reloaded. The complete question-list
     * will be reloaded. This function is used for building a Form Group that
     * loops around all the respondent's family members.
     *
     * @param params Must be empty.
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionReload(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("RELOAD cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("RELOAD does not accept any parameters.");
        }

        exit(new Integer(5));
        return null;
    }

    /**
     * SCRIPT FUNCTION save()
     *
     * Saves the current response. An exit action and a confirmation flag may
     * optionally be specified.
     *
     * @param params Optional exit action (defaults to 1) and optional
     *  confirmation flag.
     * @return null
     * @throws FSException Thrown if the incorrect
     *  parameters were specified.
     */
    public Object functionSave(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("SAVE cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        // Three forms are accepted: no arguments (close action 1, confirmation on), an action, or
        // an action and a flag. A flag of 0 turns confirmation off and any other value turns it
        // on.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == true)
        {
            m_closeAction = 1;
            m_syncConfirmation = true;
        }
        else
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SAVE_PARAMS1) == true)
            {
                // The close action and confirmation flag are kept on the engine for the caller to
                // read through getCloseAction() and getSyncConfirmation() after exit(6).
                m_closeAction = ((Integer)params.elementAt(0)).intValue();
                m_syncConfirmation = true;
            }
            else
            {
                if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SAVE_PARAMS2) == true)
                {
                    m_closeAction = ((Integer)params.elementAt(0)).intValue();
                    int confirm = ((Integer)params.elementAt(1)).intValue();
                    if (confirm == 0)
                    {
                        m_syncConfirmation = false;
                    }
                    else
                    {
                        m_syncConfirmation = true;
                    }
                }
                else
                {
                    throw new FSException("SAVE accepts 1 optional exit action or a exit action and modal display");
                }
            }
        }

        exit(new Integer(6));
        return null;
    }

    /**
     * SCRIPT FUNCTION discard()
     *
     * Discards the current response.
     *
     * @param params Optional exit action. If not specified it is assumed to
     *  be 1.
     * @return null
     * @throws FSException Thrown if the incorrect
     *  parameters were specified.
     */
    public Object functionDiscard(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("DISCARD cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        // Discard accepts no confirmation flag, so confirmation is always on.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == true)
        {
            m_closeAction = 1;
            m_syncConfirmation = true;
        }
        else
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_DISCARD_PARAMS1) == true)
            {
                m_closeAction = ((Integer)params.elementAt(0)).intValue();
                m_syncConfirmation = true;
            }
            else
            {
                throw new FSException("DISCARD accepts 1 optional exit action");
            }
        }

        exit(new Integer(7));
        return null;
    }

    /**
     * SCRIPT FUNCTION disqualify()
     *
     * Disqualifies the respondent.
     *
     * @param params Optional exit action (defaults to 1) and optional
     *  confirmation flag.
     * @return null
     * @throws FSException Thrown if the incorrect
     *  parameters were specified.
     */
    public Object functionDisqualify(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("DISQUALIFY cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        // Same argument forms as save(), ending with exit(9).
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == true)
        {
            m_closeAction = 1;
            m_syncConfirmation = true;
        }
        else
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_DISQUALIFY_PARAMS1) == true)
            {
                m_closeAction = ((Integer)params.elementAt(0)).intValue();
                m_syncConfirmation = true;
            }
            else
            {
                if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_DISQUALIFY_PARAMS2) == true)
                {
                    m_closeAction = ((Integer)params.elementAt(0)).intValue();
                    int confirm = ((Integer)params.elementAt(1)).intValue();
                    if (confirm == 0)
                    {
                        m_syncConfirmation = false;
                    }
                    else
                    {
                        m_syncConfirmation = true;
                    }
                }
                else
                {
                    throw new FSException("DISQUALIFY accepts 1 optional exit action");
                }
            }
        }

        exit(new Integer(9));
        return null;
    }

    /**
     * SCRIPT FUNCTION suspend()
     *
     * Suspends this case.
     *
     * @param params Optional exit action. If not specified it is assumed to
     *  be 1.
     * @return null
     * @throws FSException Thrown if the incorrect
     *  parameters were specified.
     */
    public Object functionSuspend(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("SUSPEND cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        // Suspend reuses the plain Integer parameter form, so its action must be an Integer.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == true)
        {
            m_closeAction = 1;
            m_syncConfirmation = true;
        }
        else
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == true)
            {
                m_closeAction = ((Integer)params.elementAt(0)).intValue();
                m_syncConfirmation = true;
            }
            else
            {
                throw new FSException("SUSPEND accepts 1 optional exit action");
            }
        }

        exit(new Integer(8));
        return null;
    }

    /**
     * Formats an String, replacing the tokens '%s' with the corresponding
     * parameters document.
     *
     * @param message The message to be formatted
     * @param params An array of parameters
     * @return The formatted string
     */
    private static String formatMessage(String message, Object[] params) throws IllegalArgumentException
    {
        int i;
        boolean first;
        int next;
        int current;
        StringBuffer buff;

        i = 0;
        current = 0;
        first = true;
        buff = new StringBuffer();

        // An empty message never enters the loop and comes back as an empty string.
        while (current < message.length())
        {
            next = message.indexOf("%s", current);
            if (next >= 0)
            {
                first = false;
                buff.append(message.substring(current, next));

                // Limits the formatting parameters
                if (i < params.length)
                {
                    buff.append(GeneralUtils.FormatObject(params[i]));
                }
                else
                {
                    buff.append("%s");
                }
                i++;
                // Searching resumes after the two-character marker, so a parameter value that
                // itself contains "%s" is not expanded again.
                current = next + 2;
            }
            else
            {
                // No formatting marks found, so return the original String
                if (first)
                {
                    return message;
                }

                buff.append(message.substring(current));
                break;
            }
        }

        return buff.toString();
    }

    /**
     * SCRIPT FUNCTION message(Text [, Formatting parameters])
     *
     * Displays the specified message (with optional formatting parameters)
     * in a modal popup window.
     *
     * @param params The popup message and optional formatting parameters
     * @return null
     * @throws FSException Thrown if an incorrect number
     *  of parameters were specifed.
     */
    public Object functionMessage(Vector params) throws FSException
	{
        if (m_terminates == false)
        {
            throw new FSException("MESSAGE cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        // The first argument must be a String. Every argument after it is a format value, of any
        // type.
        if ((params.size() <= 0) || ! (params.elementAt(0) instanceof String) )
        {
            throw new FSException("MESSAGE accepts a String message and optional format paremeters");
        }

        String message = (String)params.elementAt(0);
        Object[] objs = new Object[params.size() - 1];
        for (int i = 1; i < params.size(); i++)
        {
            objs[i - 1] = params.elementAt(i);
        }
        // The dialog is modal, so the script does not go on until the user dismisses it.
        m_clientContext.getClientGUI().displayInfoMessageModally(formatMessage(message, objs));

        return null;
    }

    /**
     * SCRIPT FUNCTION wait()
     *
     * No longer supported; always throws an exception.
     * @param params Unused parameters
     */
    public Object functionWait(Vector params) throws FSException
	{
        // The guard's message names MESSAGE, but this function always fails anyway.
        if (m_terminates == false)
        {
            throw new FSException("MESSAGE cannot be used in text script. Please move to an OnEnter or OnExit script");
        }

        throw new FSException("wait() is no longer supported");
    }

    /**
     * SCRIPT FUNCTION isonline()
     *
     * Returns the current running state of the status i.e. offline or online.
     *
     * @param params Unused parameters
     * @return the current running sate (i.e. 1 - online, 0 - offline)
     * @throws FSException Thrown if any params are
     *  provided.
     */
    public Object functionIsOnline(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("ISONLINE accepts no parameters");
        }

        // Online is reported as 1 and offline as 0.
        return new Integer(GeneralUtils.booleanToInt(m_clientContext.getSyncManager().isOnline()));
    }

    /**
     * Gets the value of the variable. Throws an exception if the variable does
     * not exist.
     *
     * @param alias The alias of the variable
     * @param params Either an empty parameter for non-indexed variables or a
     *   single Integer parameter for indexed variables.
     * @return The value of the variable.
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarValue(String alias, Vector params) throws FSException
    {
        int index;

        // Without an argument the engine's current loop index is used. A single Integer argument
        // overrides it.
        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("VALUE accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        Variable variable;
        Object result;

        try
        {
            variable = lookupVariable(alias, index);

            // Type codes match VariableTypeLabel: 1 numeric, 2 text, 3 date, 4 categorical, 5 set,
            // 6 rank, 7 image, 8 audio, 9 video, 10 GPS. Numeric comes back as a Double and
            // categorical as an Integer; all other listed types come back as strings.
            switch (variable.getType())
            {
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    if (variable.getOffpath() == true)
                    {
                        result = "";
                    }
                    else
                    {
                        result = variable.asString();
                    }
                    break;
                case 1:
                    if (variable.getOffpath() == true)
                    {
                        result =  new Double(0);
                    }
                    else
                    {
                        result = new Double(variable.asDouble());
                    }
                    break;
                case 4:
                    if (variable.getOffpath() == true)
                    {
                        result =  new Integer(0);
                    }
                    else
                    {
                        result = new Integer(variable.asInt());
                    }
                    break;
                // A type outside 1 to 10 cannot be used from a script and is reported with its
                // label.
                default:
                    throw new FSException("Variable of type " + VariableTypeLabel(variable.getType()) + " cannot be referenced in scripting");
            }
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.toString());
        }

        return result;
    }

    /**
     * Gets the missing status of the variable. Throws an exception
     * if the variable does not exist. 
     *
     * @param alias The alias of the variable
     * @param params Either an empty parameter for non-indexed variables or a
     *   single Integer parameter for indexed variables.
     * @return The variable's missing value.
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarMissing(String alias, Vector params) throws FSException
    {
        int index;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("MISSING accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        Variable variable;
        Object result;

        try
        {
            variable = lookupVariable(alias, index);
            // The missing code is returned as stored. 0 means answered, and other values are the
            // reasons used elsewhere, such as -1, -2 and -8.
            result = new Integer(variable.getMissing());
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.toString());
        }

        return result;
    }

    /**
     * Gets the label (i.e. text) of the current variable. If the value is
     * empty, then a zero length string is returned.
     * <p>
     * This function will only work for Categorical variables. For
     * other variables types then a zero length string is returned.
     *
     * @param alias The alias of the variable
     * @param params Either an empty parameter for non-indexed variables or a
     *   single Integer parameter for indexed variables.
     * @return The variable's label or a zero length string
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarLabel(String alias, Vector params) throws FSException
    {
        int index;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("LABEL accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        Variable variable;
        Object result;

        try
        {
            String label;
            VariableDefinition varDef;

            variable = lookupVariable(alias, index);
            label = "";

            // Obtain the variable definition
            varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);

            if (variable.getType() == 4)
            {
                // Missing values (i.e. By the respondent) should return a zero
                // length string
                if (variable.getMissing() == 0)
                {
                    try
                    {
                        Category categories;
                        CategoryItem item;
                        SODAItem sodaItem;

                        categories = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                        item = categories.getCategoryItem(variable.asInt());

                        // Using SODAItem should apply the correct localization
                        sodaItem = new SODAItem(m_clientContext, item);
                        label = sodaItem.getLabel();
                    }
                    catch (IOException ioe)
                    {
                        throw new FSException("Error retrieving label. " + ioe.toString());
                    }
                }
            }

            result = label;
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.toString());
        }

        return result;
    }

    /**
     * Gets the type of variable.
     *
     * @param alias The alias of the variable
     * @param params Should be an empty parameter list
     * @return The type of the variable
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarType(String alias, Vector params) throws FSException
    {
        VariableDefinition varDef;
        Object result;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
       {
           throw new FSException("TYPE does not accept any parameters.");
       }

        try
        {
            varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);
            result = new Integer(varDef.getType());
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.getMessage());
        }

        return result;
    }

    /**
     * Clears the variable value
     *
     * @param alias The alias of the variable
     * @param params Either an empty parameter for non-indexed variables or a
     *   single Integer parameter for indexed variables.
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionClear(String alias, Vector params) throws FSException
	{
        VariableDefinition varDef;
        int index;
        Object result;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("CLEAR accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        try
        {
            varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);
            m_clientContext.getClientEngine().getVariables().removeVariable(varDef.getVariableID(), index);
            result = null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.toString());
        }

        return result;
    }

    /**
     * Gets the offpath status of the variable.
     *
     * @param alias The alias of the variable
     * @param params Either an empty parameter for non-indexed variables or a
     *   single Integer parameter for indexed variables.
     * @return 1 if the variable is off path regardless of the reason, otherwise 0
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionOffpath(String alias, Vector params) throws FSException
    {
        int index;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("OFFPATH accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        Variable variable;
        Object result;

        try
        {
            variable = lookupVariable(alias, index);
            result = new Integer(GeneralUtils.booleanToInt(variable.getOffpath()));
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.toString());
        }

        return result;
    }

    /**
     * Get the category ID of the variable (if there is one).
     *
     * @param alias The alias of the variable
     * @param params An empty parameter list
     * @return The variable's category ID or 0
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarCategoryID(String alias, Vector params) throws FSException
    {
        VariableDefinition varDef;
        Object result;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
       {
           throw new FSException("CATEGORYID does not accept any parameters.");
       }

        try
        {
            varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);
            result = new Integer(varDef.getCategoryID());
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.getMessage());
        }

        return result;
    }

    /**
     * Gets the category's alias (if there is one).
     *
     * @param alias The alias of the variable
     * @param params An empty parameter list
     * @return The category's alias or a zero length string
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarCategoryName(String alias, Vector params) throws FSException
    {
        VariableDefinition varDef;
        Object result;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("CATEGORYNAME does not accept any parameters.");
        }

        try
        {
            varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);
            if (varDef.getCategoryID() != 0)
            {
                // A category ID of 0 means the variable has no category list, so no lookup is
                // made.
                result = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID()).getAlias();
            }
            else
            {
                result = "";
            }
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.getMessage());
        }

        return result;
    }

    /**
     * Gets the number of category items for this variable. Also works for
     * set and rank type variables.
     *
     * @param alias The alias of the variable
     * @param params An empty parameter list
     * @return The number of category items or 0
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetVarCategoryCount(String alias, Vector params) throws FSException
    {
        VariableDefinition varDef;
        Object result;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
       {
           throw new FSException("CATEGORYCOUNT does not accept any parameters.");
       }

        try
        {
            varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);
            if (varDef.getCategoryID() != 0)
            {
                Category cat;

                cat = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                result = new Integer(cat.getNumCategoryItems());
            }
            else
            {
                result = new Integer(0);
            }
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.getMessage());
        }

        return result;
    }

    /**
     * Get the number of selected items from this variable. Will work for
     * all variable types.
     *
     * @param alias The alias of the variable
     * @param params An index parameter or an empty parameter list
     * @return The number of selected items (1 if answered for other
     *   variable types, otherwise 0)
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetSelectedCount(String alias, Vector params) throws FSException
    {
        Variable variable;
        Object result;
        int index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INDEX) == false)
           {
               throw new FSException("GETSELECTEDCOUNT accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        try
        {
            variable = lookupVariable(alias, index);

            // Set and rank sizes are read even when the variable is off path.
            if (variable.getType() == 5)
            {
                SetVariable setVar = variable.asSetVariable();
                result = new Integer(setVar.size());
            }
            else
            if (variable.getType() == 6)
            {
                RankVariable rankVar;

                rankVar = variable.asRankVariable();
                result = new Integer(rankVar.size());
            }
            else
            {
                result = new Integer((variable.getMissing() == 0) ? 1 : 0);
            }
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.getMessage());
        }

        return result;
    }

    /**
     * Includes all category items for a set variable.
     *
     * @param varAlias The alias of the variable
     * @param params Either an empty parameter list or an index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionIncludeAll(String varAlias, Vector params) throws FSException
	{
        int index = m_clientContext.getClientEngine().getVarIndex();
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("INCLUDEALL accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        try
        {
            VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(varAlias);
            // The type is checked on the definition before the variable is loaded, so no value is
            // read for a non-set variable.
            if (varDef.getType() != 5)
            {
                throw new FSException("INCLUDEALL only works for variables of type " + VariableTypeLabel(5));
            }

            Variable var = lookupVariable(varAlias, index);
            SetVariable setVar = var.asSetVariable();

            Category category = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
            // Every item in the category list is added, including items a form may be hiding.
            for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
            {
                CategoryItem item = (CategoryItem)iter.nextElement();
                setVar.include(item.getValue());
            }

            // The changed set is written back to the variable and then saved; changing setVar
            // alone would not persist.
            var.setValue(setVar);
            // Including anything marks the variable as answered.
            var.setMissing(0);
            m_clientContext.getClientEngine().getVariables().setVariable(var);

            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Excludes all category items for a set variable or empties a rank variable.
     *
     * @param varAlias The alias of the variable
     * @param params Either an empty parameter list or an index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionExcludeAll(String varAlias, Vector params) throws FSException
	{
        int index = m_clientContext.getClientEngine().getVarIndex();
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("EXCLUDEALL accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);

            if (var.getType() == 5)
            {
                SetVariable setVar = var.asSetVariable();
                setVar.excludeAll();

                var.setValue(setVar);
            }
            else
            if (var.getType() == 6)
            {
                RankVariable rankVar = var.asRankVariable();
                rankVar.removeAllRanks();

                var.setValue(rankVar);
            }
            else
            {
                throw new FSException("EXCLUDEALL only works for variables of type " + VariableTypeLabel(5) + " and " + VariableTypeLabel(6));
            }

            // Emptying a set or rank marks it missing (-1) rather than answered-with-nothing.
            var.setMissing(-1);
            m_clientContext.getClientEngine().getVariables().setVariable(var);

            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Checks if the value or values (i.e. category items) are selected for a
     * set variable.
     *
     * @param varAlias The alias of the variable
     * @param index The index of the variable
     * @param params Integer values or Strings representing category item aliases
     * @return 1 if the item or items are selected and 0 if any item is not.
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionSelected(String varAlias, int index, Vector params) throws FSException
	{
        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 5)
            {
                throw new FSException("SELECTED only works for variables of type " + VariableTypeLabel(5));
            }

            if (var.getOffpath() == true)
            {
                return new Integer(0);
            }

            SetVariable setVar = var.asSetVariable();
            // The category is loaded only when the first alias argument appears and is then reused
            // for the rest.
            Category category = null;

            for (int i = 0; i < params.size(); i++)
            {
                if (params.elementAt(i).getClass() == Integer.class)
                {
                    if (!setVar.selected(((Integer)params.elementAt(i)).intValue()))
                    {
                        return new Integer(0);
                    }
               }
               else
               if (params.elementAt(i).getClass() == String.class)
               {
                    String valueAlias = (String)params.elementAt(i);

                   try
                   {
                       if (category == null)
                       {
                           VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(varAlias);
                           category = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                       }
                       CategoryItem item = category.getCategoryItem(valueAlias);
                       if (!setVar.selected(item.getValue()))
                       {
                           return new Integer(0);
                       }
                   }
                   catch (IOException ioe)
                   {
                       throw new FSException("Invalid category alias " + valueAlias);
                   }
               }
               else
               {
                   throw new FSException("Invalid parameter type.");
               }
            }

            // The variable is saved even though this function only reads it.
            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return new Integer(1);
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Includes one or more items of a set variable.
     *
     * @param varAlias The alias of the variable
     * @param index The index of the variable
     * @param params An array of Integer values or Strings representing category
     * item aliases
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionInclude(String varAlias, int index, Vector params) throws FSException
	{
        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 5)
            {
                throw new FSException("INCLUDE only works for variables of type " + VariableTypeLabel(5));
            }

            SetVariable setVar = var.asSetVariable();
            Category category = null;

            for (int i = 0; i < params.size(); i++)
            {
                if (params.elementAt(i).getClass() == Integer.class)
                {
                    setVar.include(((Integer)params.elementAt(i)).intValue());
                }
                else
                if (params.elementAt(i).getClass() == String.class)
                {
                    String valueAlias = (String)params.elementAt(i);

                    try
                    {
                        if (category == null)
                        {
                            VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(varAlias);
                            category = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                        }
                        CategoryItem item = category.getCategoryItem(valueAlias);
                        setVar.include(item.getValue());
                    }
                    catch (IOException ioe)
                    {
                        throw new FSException("Invalid category alias " + valueAlias);
                    }
                }
                else
                {
                    throw new FSException("Invalid parameter type.");
                }
            }

            var.setValue(setVar);
            // Any include marks the variable answered, even if every value was already in the set.
            var.setMissing(0);
            m_clientContext.getClientEngine().getVariables().setVariable(var);

            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Excludes one or more items of a set variable.
     *
     * @param varAlias The alias of the variable
     * @param index The index of the variable
     * @param params An array of Integer values or Strings representing category
     * item aliases
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionExclude(String varAlias, int index, Vector params) throws FSException
	{
        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 5)
            {
                throw new FSException("EXCLUDE only works for variables of type " + VariableTypeLabel(5));
            }

            SetVariable setVar = var.asSetVariable();
            Category category = null;

            for (int i = 0; i < params.size(); i++)
            {
                if (params.elementAt(i).getClass() == Integer.class)
                {
                    setVar.exclude(((Integer)params.elementAt(i)).intValue());
                }
                else
                if (params.elementAt(i).getClass() == String.class)
                {
                    String valueAlias = (String)params.elementAt(i);

                    try
                    {
                        if (category == null)
                        {
                            VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(varAlias);
                            category = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                        }
                        CategoryItem item = category.getCategoryItem(valueAlias);
                        setVar.exclude(item.getValue());
                    }
                    catch (IOException ioe)
                    {
                        throw new FSException("Invalid cateogry alias " + valueAlias);
                    }
                }
                else
                {
                    throw new FSException("Invalid parameter type.");
                }
            }

            var.setValue(setVar);
            // Excluding also sets missing to 0, so removing the last member leaves an empty set
            // that still counts as answered; excludeall() marks it -1 instead.
            var.setMissing(0);
            m_clientContext.getClientEngine().getVariables().setVariable(var);

            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Checks if the value or values (i.e. category items) are selected for
     * a set variable. Similar to IN subqueries.
     *
     * @param varAlias The alias of the variable
     * @param params A set as a string and an optional index parameter
     * @return 1 if the item or items are selected and 0 if any item is not.
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionSubSet(String varAlias, Vector params) throws FSException
	{
        int index = m_clientContext.getClientEngine().getVarIndex();
        // The optional index comes second here, after the set string, unlike the single-argument
        // index of the other functions.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX) == false)
            {
                throw new FSException("SUBSET accepts a set as string and an optional index.");
            }
            index = ((Integer)params.elementAt(1)).intValue();
        }

        String set = (String)params.elementAt(0);

        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 5)
            {
                throw new FSException("SUBSET only works for " + VariableTypeLabel(5));
            }

            if (var.getOffpath() == false)
            {
                int i;
                SetVariable a;
                SetVariable b;

                a = var.asSetVariable();
                // SetVariable.parseSet defines the accepted set-string syntax.
                b = SetVariable.parseSet(set);
                for (i = 0; i < b.size(); i++)
                {
                    if (!a.selected(b.valueAt(i)))
                    {
                        return new Integer(0);
                    }
                }
            }
            else
            {
                return new Integer(0);
            }

            return new Integer(1);
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Includes one or more values in a set value. Similar to UNION subqueries.
     *
     * @param varAlias The alias of the variable
     * @param params A set as a string and an optional index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionIncludeSet(String varAlias, Vector params) throws FSException
	{
        int index = m_clientContext.getClientEngine().getVarIndex();
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX) == false)
            {
                throw new FSException("INCLUDESET accepts a set as string and an optional index.");
            }
            index = ((Integer)params.elementAt(1)).intValue();
        }

        String set = (String)params.elementAt(0);

        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 5)
            {
                throw new FSException("INCLUDESET only works for " + VariableTypeLabel(5));
            }

            SetVariable a = var.asSetVariable();
            SetVariable b = SetVariable.parseSet(set);

            // The union is built in place on the stored set, so values already present are
            // unaffected.
            for (int i = 0; i < b.size(); i++)
            {
                a.include(b.valueAt(i));
            }

            var.setValue(a);
            var.setMissing(0);

            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Excludes one or more values from a set value. Similar to DIFFERENCE subqueries.
     *
     * @param varAlias The alias of the variable
     * @param params A set as a string and an optional index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionExcludeSet(String varAlias, Vector params) throws FSException
	{
        int index = m_clientContext.getClientEngine().getVarIndex();
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX) == false)
            {
                throw new FSException("EXCLUDESET accepts a set as string and an optional index.");
            }
            index = ((Integer)params.elementAt(1)).intValue();
        }

        String set = (String)params.elementAt(0);

        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 5)
            {
                throw new FSException("SUBSET only works for " + VariableTypeLabel(5));
            }

            SetVariable a;
            SetVariable b;

            a = var.asSetVariable();
            b = SetVariable.parseSet(set);

            // Values in the string that are not in the set are ignored.
            for (int i = 0; i < b.size(); i++)
            {
                a.exclude(b.valueAt(i));
            }

            var.setValue(a);
            var.setMissing(0);

            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Gets the value at a specified rank in a ranking variable.
     *
     * @param varAlias The alias of the variable
     * @param params A rank and an optional index parameter
     * @return The value at the rank, or 0 if the variable is off path
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetValueAtRank(String varAlias, Vector params) throws FSException
    {
        int rank;
        int index;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK) == true)
        {
            rank = ((Integer)params.elementAt(0)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK_AND_INDEX) == true)
        {
            rank = ((Integer)params.elementAt(0)).intValue();
            index = ((Integer)params.elementAt(1)).intValue();
        }
        else
        {
            throw new FSException("GETVALUEATRANK accepts a rank and an optional index.");
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 6)
            {
                // Only rank variables (6) are accepted, but the message lists SET and RANK.
                throw new FSException("GETVALUEATRANK only works with variables of type " + VariableTypeLabel(5) + " and " + VariableTypeLabel(6) + ".");
            }

            // Off-path rank variables give 0 for any rank. RankVariable.getValue handles ranks
            // outside the list.
            return (var.getOffpath() == true) ? new Integer(0) : new Integer(var.asRankVariable().getValue(rank));
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Gets the rank of value in a ranking variable.
     *
     * @param varAlias The alias of the variable
     * @param params A value or value alias and an optional index parameter
     * @return The rank of the value, or 0 if the variable is off path
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetRankOfValue(String varAlias, Vector params) throws FSException
    {
        int index;
        String valueAlias;
        int value;

        index = m_clientContext.getClientEngine().getVarIndex();
        value = 0;
        // valueAlias stays null when the value was given as a number. The alias branch below runs
        // only when a String was passed.
        valueAlias = null;

        // Four forms are accepted: value, value and index, alias, alias and index. The value or
        // alias always comes first.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE) == true)
        {
            value = ((Integer)params.elementAt(0)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE_AND_INDEX) == true)
        {
            value = ((Integer)params.elementAt(0)).intValue();
            index = ((Integer)params.elementAt(1)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS) == true)
        {
            valueAlias = (String)params.elementAt(0);
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS_AND_INDEX) == true)
        {
            valueAlias = (String)params.elementAt(0);
            index = ((Integer)params.elementAt(1)).intValue();
        }
        else
        {
            throw new FSException("GETRANKOFVALUE accepts a variable alias, an optional index, and a rank.");
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 6)
            {
                throw new FSException("GETRANKOFVALUE only works with variables of type " + VariableTypeLabel(5) + " and " + VariableTypeLabel(6) + ".");
            }

            if (var.getOffpath() == true)
            {
                return new Integer(0);
            }

            if (valueAlias != null)
            {
                try
                {
                    VariableDefinition varDef;
                    Category category;
                    CategoryItem item;

                    varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(varAlias);
                    category = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                    item = category.getCategoryItem(valueAlias);
                    value = item.getValue();
                }
                catch (IOException ioe)
                {
                    throw new FSException("Invalid value alias " + valueAlias);
                }
            }

            return new Integer(var.asRankVariable().getRank(value));
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Sets the rank of value in a ranking variable.
     *
     * @param varAlias The alias of the variable
     * @param params A rank, a value or value alias, and an optional index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionSetRankOfValue(String varAlias, Vector params) throws FSException
    {
        int index;
        String valueAlias;
        int value;
        int rank;

        index = m_clientContext.getClientEngine().getVarIndex();
        value = 0;
        valueAlias = null;

        // The rank always comes first, then the value or its alias, then an optional index.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE) == true)
        {
            rank = ((Integer)params.elementAt(0)).intValue();
            value = ((Integer)params.elementAt(1)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE_AND_INDEX) == true)
        {
            rank = ((Integer)params.elementAt(0)).intValue();
            value = ((Integer)params.elementAt(1)).intValue();
            index = ((Integer)params.elementAt(2)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS) == true)
        {
            rank = ((Integer)params.elementAt(0)).intValue();
            valueAlias = (String)params.elementAt(1);
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS_AND_INDEX) == true)
        {
            rank = ((Integer)params.elementAt(0)).intValue();
            valueAlias = (String)params.elementAt(1);
            index = ((Integer)params.elementAt(2)).intValue();
        }
        else
        {
            throw new FSException("SETRANKOFVALUE accepts a variable alias, an optional index, a rank, and a item value or item alias.");
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);
            if (var.getType() != 6)
            {
                throw new FSException("SETRANKOFVALUE only works with variables of type " + VariableTypeLabel(6) + ".");
            }

            if (valueAlias != null)
            {
                try
                {
                    VariableDefinition varDef;
                    Category category;
                    CategoryItem item;

                    varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(varAlias);
                    category = m_clientContext.getClientEngine().getProjectCategories().getCategory(varDef.getCategoryID());
                    item = category.getCategoryItem(valueAlias);
                    value = item.getValue();
                }
                catch (IOException ioe)
                {
                    throw new FSException("Invalid value alias");
                }
            }

            RankVariable rankVar = var.asRankVariable();
            // setRank takes the value first and the rank second, the reverse of the script's
            // argument order.
            rankVar.setRank(value, rank);
            var.setValue(rankVar);
            var.setMissing(0);

            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Gets the value of a date part of a date variable.
     *
     * @param varAlias The alias of the variable
     * @param params A Calendar field and an optional index parameter
     * @return The value of the field (months start at 1), or 0 if off path
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionGetDateField(String varAlias, Vector params) throws FSException
    {
        int index;
        int field;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART) == true)
        {
            field = ((Integer)params.elementAt(0)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX) == true)
        {
            field = ((Integer)params.elementAt(0)).intValue();
            index = ((Integer)params.elementAt(1)).intValue();
        }
        else
        {
            throw new FSException("GETDATEFIELD accepts a date field and an optional index.");
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);
            Calendar cal;

            if (var.getOffpath() == true)
            {
                return new Integer(0);
            }

            // The current-time Calendar is overwritten by setTime, so only its time zone carries
            // over to the date.
            cal = Calendar.getInstance();
            cal.setTime(var.asDate());
            int value = cal.get(field);
            if (field == Calendar.MONTH)
            {
                value++;
            }

            return new Integer(value);
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Sets the value of a date part of a date variable.
     *
     * @param varAlias The alias of the variable
     * @param params A Calendar field, a value and an optional index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionSetDateField(String varAlias, Vector params) throws FSException
    {
        int index;
        int field;
        int value;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART) == true)
        {
            field = ((Integer)params.elementAt(0)).intValue();
            value = ((Integer)params.elementAt(1)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX) == true)
        {
            field = ((Integer)params.elementAt(0)).intValue();
            value = ((Integer)params.elementAt(1)).intValue();
            index = ((Integer)params.elementAt(2)).intValue();
        }
        else
        {
            throw new FSException("SETDATEFIELD accepts an int field, an int value, and an optional index.");
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);
            Calendar cal;

            cal = Calendar.getInstance();
            cal.setTime(var.asDate());

            // Scripts give months as 1 to 12; this undoes that to Calendar's 0-based month.
            if (field == Calendar.MONTH)
            {
                value--;
            }

            // Calendar is lenient by default, so out-of-range values roll into neighbouring
            // fields; for example, day 32 of January becomes 1 February.
            cal.set(field, value);

            var.setValue(cal.getTime());
            var.setMissing(0);

            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Rolls the value of a date part of a date variable.
     *
     * @param varAlias The alias of the variable
     * @param params A Calendar field, an amount and an optional index parameter
     * @return null
     * @throws FSException If the incorrect parameters
     *  were used.
     */
    public Object functionRollDateField(String varAlias, Vector params) throws FSException
    {
        int index;
        int field;
        int value;

        index = m_clientContext.getClientEngine().getVarIndex();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART) == true)
        {
            field = ((Integer)params.elementAt(0)).intValue();
            value = ((Integer)params.elementAt(1)).intValue();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART_AND_INDEX) == true)
        {
            field = ((Integer)params.elementAt(0)).intValue();
            value = ((Integer)params.elementAt(1)).intValue();
            index = ((Integer)params.elementAt(2)).intValue();
        }
        else
        {
            throw new FSException("ROLLDATE accepts an int field, an int value, and an optional index.");
        }

        try
        {
            Variable var = lookupVariable(varAlias, index);
            Calendar cal;

            cal = Calendar.getInstance();
            cal.setTime(var.asDate());
            // GeneralUtils.rollCalendar adds the amount; whether it carries into larger fields
            // depends on that method.
            GeneralUtils.rollCalendar(cal, field, value);

            // The missing code is not changed here, unlike setdatefield.
            var.setValue(cal.getTime());

            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Implementation of the Location listener interface so that the GPS
     * variable capture action can be synchronous.
     *
     * @param var The GPS variable value to capture
     */
    public void locationUpdate(GPSVariable var)
    {
        synchronized (this)
        {
            m_location = var;
        }
    }

    public void locationTimeout()
    {
        synchronized (this)
        {
            m_locationFailed = true;
        }
    }

    /**
     * Unlike the other callbacks this runs without the lock and sets no failure flag. The capture
     * loop keeps polling until a reading, a timeout or the deadline.
     */
    public void locationError(String message)
    {
        m_location = null;
    }

    /**
     * Capture the value of the GPS variable. Waits until a location is
     * received, the capture fails or times out.
     *
     * @param alias The alias of the gps variable
     * @param params The optional index of the variable
     * @return null
     * @throws FSException If the gps function or
     *  index parameters were invalid
     */
    public Object functionCaptureLocation(String alias, Vector params) throws FSException
    {
        // The maximum time to wait for a GPS reading (in seconds)
        final int LOCATION_CAPTURE_TIMEOUT = 300;

        int index = m_clientContext.getClientEngine().getVarIndex();
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INDEX) == false)
            {
                throw new FSException("CAPTURE accepts an optional index.");
            }
            index = ((Integer)params.elementAt(0)).intValue();
        }

        try
        {
            Variable var = lookupVariable(alias, index);

            MultiMediaManager manager = m_clientContext.getMultiMediaManager();
            // Without GPS the variable is stored as missing code -8 and the script goes on.
            if (manager.gpsCaptureSupported() == false)
            {
                var.setMissing(-8);
                var.setValue("");
                m_clientContext.getClientEngine().getVariables().setVariable(var);
                return null;
            }

            SODALocationProvider locationProvider = manager.createLocationProvider();

            // Results from an earlier capture are cleared before starting, so a stale reading
            // cannot end this wait.
            m_location = null;
            m_locationFailed = false;
            // The configuration is 50 and the timeout in seconds; the same pair is used by
            // initgps().
            locationProvider.setConfiguration(50, LOCATION_CAPTURE_TIMEOUT);
            locationProvider.captureLocation(this);

            long timeout = System.currentTimeMillis() + LOCATION_CAPTURE_TIMEOUT * 1000;

            // The script thread polls every 500 ms under the same lock as the callbacks. It ends
            // on a reading, a provider timeout, the deadline or an interrupt, so the script blocks
            // for up to about five minutes.
            while (true)
            {
                synchronized (this)
                {
                    if (m_locationFailed == true)
                    {
                        // Timeout, failure and interrupt all store missing code -2.
                        var.setMissing(-2);
                        var.setValue("");
                        break;
                    }
                    else
                    if (m_location != null)
                    {
                        var.setMissing(0);
                        var.setValue(m_location);
                        break;
                    }
                }

                if (System.currentTimeMillis() > timeout)
                {
                    var.setMissing(-2);
                    var.setValue("");
                    break;
                }

                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                    // An interrupt keeps whatever value the variable already held, since no value
                    // is set here.
                    var.setMissing(-2);
                    break;
                }
            }

            // All exits from the loop fall through to this single save.
            m_clientContext.getClientEngine().getVariables().setVariable(var);
            return null;
        }
        catch (IOException ioe)
        {
            throw new FSException("Error finding variable " + alias);
        }
    }

    /**
     * Returns a rank variable containing the display order of the item on the
     * current form.
     *
     * @param varAlias The alias of the variable
     * @param params An empty parameter list
     * @return A String value representing the display order of the item
     * @throws FSException If the parameters were invalid
     */
    public Object functionItemDisplayOrder(String varAlias, Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("ITEMDISPLAYORDER accepts an optional index.");
        }

        try
        {
            // Ranks are built from the display order of the matching variable's items on the
            // current form, starting at 1. A variable not on the form gives an empty rank string.
            RankVariable orderVar = new RankVariable();
            SODAVar var;

            for (Enumeration iter = m_clientContext.getClientEngine().getCurrentForm().getComponents().elements(); iter.hasMoreElements(); )
            {
                FormComponent component = (FormComponent)iter.nextElement();
                // Component type 2 marks a variable reference; other components are skipped.
                if (component.getComponentType() == 2)
                {
                    var = m_clientContext.getClientEngine().getCurrentForm().getSODAVar((VariableRef)component);
                    if (var.getVariableDef().getAlias().equalsIgnoreCase(varAlias))
                    {
                        int order = 1;
                        for (Enumeration itemIter = var.getCategory().getItems(); itemIter.hasMoreElements(); )
                        {
                            SODAItem item = (SODAItem)itemIter.nextElement();
                            orderVar.setRank(item.getValue(), order++);
                        }
                        break;
                    }
                }
            }

            return orderVar.toString();
        }
        catch (IOException ioe)
        {
            throw new FSException("Invalid variable alias " + varAlias);
        }
    }

    /**
     * Converts a double numeric variable to an integer variable
     *
     * @param varAlias The alias of the variable
     * @param params The optional index of the variable
     * @return The numeric value of the variable as an integer
     * @throws FSException If the alias is invalid or
     *  the correct parameters were not used.
     */
    public Object functionAsInt(String varAlias, Vector params) throws FSException
    {
        // Checks the parameters and gets the value of the numeric variable
        Object value = functionGetVarValue(varAlias, params);

        // Convert the double value to an Integer
        if (value instanceof Double)
        {
           // Double.intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
           value = new Integer(((Double)value).intValue());
        }
        else
        if (value instanceof Integer)
        {
           // It is already an Integer
        }
        else
        {
            throw new FSException("ASINT variable must be a Double.");
        }

        return value;
    }

    /**
     * Converts an integer numeric variable to a double variable
     *
     * @param varAlias The alias of the variable
     * @param params The optional index of the variable
     * @return The numeric value of the variable as a double
     * @throws FSException If the alias is invalid or
     *  the correct parameters were not used.
     */
    public Object functionAsNum(String varAlias, Vector params) throws FSException
    {
        // Checks the parameters and gets the value of the numeric variable
        Object value = functionGetVarValue(varAlias, params);

        if (value instanceof Double)
        {
           // It is already a Double
        }
        else
        if (value instanceof Integer)
        {
           value = new Double(((Integer)value).doubleValue());
        }
        else
        {
            throw new FSException("ASNUM variable must an Integer.");
        }

        return value;
    }

    /**
     * Gets the file size of media variable
     *
     * @param varAlias The alias of the variable
     * @param params The optional index of the variable
     * @return The file size of the answered media variable, otherwise zero
     * @throws FSException If the alias is invalid or
     *  the correct parameters were not used.
     */
    public Object functionFileSize(String varAlias, Vector params) throws FSException
    {
        int index = m_clientContext.getClientEngine().getVarIndex();
        int fileSize = 0;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
           {
               throw new FSException("FILESIZE accepts an optional Integer index parameter.");
           }
           index = ((Integer)params.elementAt(0)).intValue();
        }

        try
        {
            long length;
            Variable variable = lookupVariable(varAlias, index);

            switch (variable.getType())
            {
                case 7:
                case 8:
                case 9:
                    // Only answered image, audio and video variables have a file, so any other
                    // case gives 0.
                    if (variable.getMissing() == 0)
                    {
                        ClientDataSource dataSource;

                        dataSource = m_clientContext.getClientDataSource();
                        length = dataSource.getResponseFileSize(m_clientContext.getClientEngine().getResponse(), variable);
                        // The file size is narrowed to int, so sizes over 2147483647 bytes do not
                        // fit.
                        fileSize = (int)length;
                    }
                    break;
            }
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to get variable. " + ioe.toString());
        }

        return new Integer(fileSize);
    }

    /**
     * Calculates the distance between two points from a string value generated
     * by a GPS variable.
     *
     * @param params A Vector containing two String values representing two GPS
     *   variables.
     * @return The distance as an Integer
     * @throws FSException If the parse check failed
     */
    public Object functionDistanceBetween(Vector params) throws FSException
    {
        Class[] decl = {String.class, String.class};
        if (checkParams(params, decl) == false)
        {
            throw new FSException("Distance between accepts to GPS variables");
        }

        GPSVariable var1;
        GPSVariable var2;

        var1 = GPSVariable.parseGPS((String)params.elementAt(0));
        var2 = GPSVariable.parseGPS((String)params.elementAt(1));

        // Both strings are parsed with GPSVariable.parseGPS, the format a GPS variable's value()
        // produces.
        return new Integer(SODALocationProvider.distance(var1, var2));
    }

    /**
     * Checks the current navigation direction (i.e. forward, back, and
     * auto-forward.
     *
     * @param params A Vector containing no parameters.
     * @return The navigation direction
     * @throws FSException If the parse check failed
     */
    public Object functionNavigationDirection(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("NAVIGATIONDIRECTION accepts empty parameter.");
        }

        SODAForm form;

        form = m_clientContext.getClientEngine().getCurrentForm();
        if (form == null)
        {
            throw new FSException("NAVIGATIONDIRECTION can not find current form.");
        }

        return new Integer(form.getCurrentNavigationDirection());
    }

    /**
     * Gets the value of a Multi-Response / Categorical variable value.
     *
     * @param params The MR grid alias, the category list alias, the item row
     *   number and an optional index.
     * @return the value as a String (numbers are converted)
     * @throws FSException If the parse check failed
     */
    public Object functionGetMRValue(Vector params) throws FSException
	{
        // The item row number is 1-based in category-list order. The variable name is built as
        // grid alias, underscore, item alias; for example, grid Q5 and item A gives Q5_A.
        if (checkParams(params, new Class[]{String.class, String.class, Integer.class}) == true)
        {
            String gridAlias = (String)params.elementAt(0);
            String categoryAlias = (String)params.elementAt(1);
            int itemRowNumber = ((Integer)params.elementAt(2)).intValue();

            try
            {
                // Use the category so enumerate the variable items
                Category category;
                category = m_clientContext.getClientEngine().getProjectCategories().getCategory(categoryAlias);

                // Enumerate the category items to find out the name of the variable
                int i = 1;
                for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
                {
                    CategoryItem item = (CategoryItem)iter.nextElement();
                    if (i == itemRowNumber)
                    {
                        // This is the variable name (i.e. alias)
                        String name = gridAlias + "_" + item.getAlias();

                        // Call the regular get value script function
                        Object result = getVar(name);
                        // Numbers are turned into strings, so callers always get text from an MR
                        // grid.
                        if (result.getClass() == Integer.class)
                        {
                            result = ((Integer)result).toString();
                        }
                        else
                        if (result.getClass() == Double.class)
                        {
                            result = ((Double)result).toString();
                        }

                        return result;
                    }

                    i++;
                }

                // Could not find a variable for the given item row number
                throw new FSException(categoryAlias + " and " + gridAlias + " are not a valid MR grid and categorical list combination");
            }
            catch (Exception e)
            {
                throw new FSException("Error loading category variable " + gridAlias + " or category list " + categoryAlias);
            }
        }
        else
        if (checkParams(params, new Class[]{String.class, String.class, Integer.class, Integer.class}) == true)
        {
            String gridAlias = (String)params.elementAt(0);
            String categoryAlias = (String)params.elementAt(1);
            int itemRowNumber = ((Integer)params.elementAt(2)).intValue();
            Integer itemIndex = ((Integer)params.elementAt(3));

            try
            {
                // Use the category so enumerate the variable items
                Category category;
                category = m_clientContext.getClientEngine().getProjectCategories().getCategory(categoryAlias);

                // Enumerate the category items to find out the name of the variable
                int i = 1;
                for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
                {
                    CategoryItem item = (CategoryItem)iter.nextElement();
                    if (i == itemRowNumber)
                    {
                        // This is the variable name (i.e. alias)
                        String name = gridAlias + "_" + item.getAlias();

                        // Call the regular get value script function
                        Object result = getVar(name, itemIndex);
                        if (result.getClass() == Integer.class)
                        {
                            result = ((Integer)result).toString();
                        }
                        else
                        if (result.getClass() == Double.class)
                        {
                            result = ((Double)result).toString();
                        }

                        return result;
                    }

                    i++;
                }

                // Could not find a variable for the given item row number
                throw new FSException(categoryAlias + " and " + gridAlias + " are not a valid MR grid and categorical list combination");
            }
            catch (Exception e)
            {
                throw new FSException("Error loading category variable " + gridAlias + " or category list " + categoryAlias);
            }
        }
        else
        {
            throw new FSException("GETMRVALUE (string, string, integer) or (string, string, integer, integer).");
        }
    }

    /**
     * Sets the value of a Multi-Response / Categorical variable value.
     *
     * @param params The MR grid alias, the category list alias, the item row
     *   number, the value and an optional index.
     * @return null
     * @throws FSException If the parse check failed
     */
    public Object functionSetMRValue(Vector params) throws FSException
	{
        // Without an index the fourth argument, String or Integer, is the value and the engine's
        // current index is used. With five arguments the fifth is the index for the cell.
        if (checkParams(params, new Class[]{String.class, String.class, Integer.class, String.class}) == false &&
            checkParams(params, new Class[]{String.class, String.class, Integer.class, Integer.class}) == false)
        {
            if (checkParams(params, new Class[]{String.class, String.class, Integer.class, String.class, Integer.class}) == false &&
                checkParams(params, new Class[]{String.class, String.class, Integer.class, Integer.class, Integer.class}) == false)
            {
                throw new FSException("SETMRVALUE (string, string, int string), (string, string, int, int), (string, string, int, string, int), or (string, string, int, int, int).");
            }

            String gridAlias = (String)params.elementAt(0);
            String categoryAlias = (String)params.elementAt(1);
            int itemRowNumber = ((Integer)params.elementAt(2)).intValue();
            Integer itemIndex = ((Integer)params.elementAt(4));

            try
            {
                // Use the category so enumerate the variable items
                Category category;
                category = m_clientContext.getClientEngine().getProjectCategories().getCategory(categoryAlias);

                // Enumerate the category items to find out the name of the variable
                int i = 1;
                for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
                {
                    CategoryItem item = (CategoryItem)iter.nextElement();
                    if (i == itemRowNumber)
                    {
                        // This is the variable name (i.e. alias)
                        String name = gridAlias + "_" + item.getAlias();

                        // Call the regular set value script function
                        setVar(name, itemIndex, params.elementAt(3));
                        return null;
                    }

                    i++;
                }

                // Could not find a variable or a category for the given item row number
                throw new FSException(gridAlias + " is not a valid MR grid or " + categoryAlias + " is not a valid category list.");
            }
            catch (Exception e)
            {
                throw new FSException("Error loading category variable " + gridAlias + " or category list " + categoryAlias);
            }
        }
        else
        {
            String gridAlias = (String)params.elementAt(0);
            String categoryAlias = (String)params.elementAt(1);
            int itemRowNumber = ((Integer)params.elementAt(2)).intValue();

            try
            {
                // Use the category so enumerate the variable items
                Category category;
                category = m_clientContext.getClientEngine().getProjectCategories().getCategory(categoryAlias);

                // Enumerate the category items to find out the name of the variable
                int i = 1;
                for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
                {
                    CategoryItem item = (CategoryItem)iter.nextElement();
                    if (i == itemRowNumber)
                    {
                        // This is the variable name (i.e. alias)
                        String name = gridAlias + "_" + item.getAlias();

                        // Call the regular set value script function
                        setVar(name, params.elementAt(3));
                        return null;
                    }

                    i++;
                }

                // Could not find a variable or a category for the given item row number
                throw new FSException(gridAlias + " is not a valid MR grid or " + categoryAlias + " is not a valid category list.");
            }
            catch (Exception e)
            {
                throw new FSException("Error loading category variable " + gridAlias + " or category list " + categoryAlias + ".");
            }
        }
    }

    /**
     * Clears the value of a Multi-Response / Categorical variable value.
     *
     * @param params The MR grid alias, the category list alias, the item row
     *   number and an optional index.
     * @return null
     * @throws FSException If the parse check failed
     */
    public Object functionClearMRValue(Vector params) throws FSException
	{
        if (checkParams(params, new Class[]{String.class, String.class, Integer.class}) == true)
        {
            String gridAlias = (String)params.elementAt(0);
            String categoryAlias = (String)params.elementAt(1);
            int itemRowNumber = ((Integer)params.elementAt(2)).intValue();

            try
            {
                // Use the category so enumerate the variable items
                Category category;
                category = m_clientContext.getClientEngine().getProjectCategories().getCategory(categoryAlias);

                // Enumerate the category items to find out the name of the variable
                int i = 1;
                for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
                {
                    CategoryItem item = (CategoryItem)iter.nextElement();
                    if (i == itemRowNumber)
                    {
                        // Without an explicit index the engine's current loop index is cleared.
                        int index = m_clientContext.getClientEngine().getVarIndex();

                        // This is the variable name (i.e. alias)
                        String name = gridAlias + "_" + item.getAlias();

                        VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(name);
                        m_clientContext.getClientEngine().getVariables().removeVariable(varDef.getVariableID(), index);
                        return null;
                    }

                    i++;
                }

                // Could not find a variable or a category for the given item row number
                throw new FSException(gridAlias + " is not a valid MR grid or " + categoryAlias + " is not a valid category list.");
            }
            catch (Exception e)
            {
                throw new FSException("Error loading category variable " + gridAlias + " or category list " + categoryAlias);
            }
        }
        else
        if (checkParams(params, new Class[]{String.class, String.class, Integer.class, Integer.class}) == true)
        {
            String gridAlias = (String)params.elementAt(0);
            String categoryAlias = (String)params.elementAt(1);
            int itemRowNumber = ((Integer)params.elementAt(2)).intValue();
            Integer itemIndex = ((Integer)params.elementAt(3));

            try
            {
                // Use the category so enumerate the variable items
                Category category;
                category = m_clientContext.getClientEngine().getProjectCategories().getCategory(categoryAlias);

                // Enumerate the category items to find out the name of the variable
                int i = 1;
                for (Enumeration iter = category.getCategoryItems(); iter.hasMoreElements(); )
                {
                    CategoryItem item = (CategoryItem)iter.nextElement();
                    if (i == itemRowNumber)
                    {
                        // This is the variable name (i.e. alias)
                        String name = gridAlias + "_" + item.getAlias();

                        // Remove the variable at the given index
                        VariableDefinition varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(name);
                        m_clientContext.getClientEngine().getVariables().removeVariable(varDef.getVariableID(), itemIndex);
                        return null;
                    }

                    i++;
                }

                // Could not find a variable or a category for the given item row number
                throw new FSException(gridAlias + " is not a valid MR grid or " + categoryAlias + " is not a valid category list.");
            }
            catch (Exception e)
            {
                throw new FSException("Error loading category variable " + gridAlias + " or category list " + categoryAlias);
            }
        }
        else
        {
            throw new FSException("CLEARMRVALUE (string, string, int) or (string, string, int, int).");
        }
    }

    /**
     * SCRIPT FUNCTION showVar(varAlias)
     *
     * Sets the visbility of form variable. Specified varaible must exist in
     * current form.
     *
     * @param params The variable alias
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionShowVar(Vector params) throws FSException
	{
        Class[] decl = {String.class};
        if (checkParams(params, decl) == false)
        {
            throw new FSException("ShowVar only accpes string alias");
        }

        String alias = (String)params.elementAt(0);
        try
        {
            // Visibility 0 shows and 1 hides, the same codes used by setVariableVisibility.
            if (setVariableVisibility(alias, 0) == false)
            {
                throw new FSException("Cannot find matched variable");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to set visibility for variable - " + alias);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION hideVar(varAlias)
     *
     * Sets the visbility of form variable. Specified varaible must exist in
     * current form.
     *
     * @param params The variable alias
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionHideVar(Vector params) throws FSException
	{
        Class[] decl = {String.class};
        if (checkParams(params, decl) == false)
        {
            throw new FSException("HideVar only accpes string alias");
        }

        String alias = (String)params.elementAt(0);
        try
        {
            if (setVariableVisibility(alias, 1) == false)
            {
                throw new FSException("Cannot find matched variable");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to set visibility for variable - " + alias);
        }

        return null;
    }

    /**
     * Set variable vibility.
     *
     * @param alias - The variable alias
     * @param visibility - The visibility (0 visible, 1 hidden)
     * @return true if found and false otherwise
     * @throws IOException - Throws with error
     */
    private boolean setVariableVisibility(String alias, int visibility) throws IOException
    {
        SODAForm form;
        form = m_clientContext.getClientEngine().getCurrentForm();

        if (form != null)
        {
            FormComponent component;

            for (Enumeration iter = form.getComponents().elements(); iter.hasMoreElements(); )
            {
                component = (FormComponent)iter.nextElement();
                if (component.getComponentType() == 2)
                {
                    VariableRef varRef;
                    SODAVar sodaVar;

                    varRef = (VariableRef)component;
                    sodaVar = form.getSODAVar(varRef);
                    if (sodaVar.getVariableDef().getAlias().equalsIgnoreCase(alias))
                    {
                        sodaVar.setVisibility(visibility);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Gets the media variable's content length.
     *
     * @param varAlias The variable alias
     * @param params Scirpt function's parameters
     * @return The media duration, or -1 if there is no variable
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionMediaLength(String varAlias, Vector params) throws FSException
	{
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("HideVar only accpes string alias");
        }

        int index = m_clientContext.getClientEngine().getVarIndex();
        try
        {
            Variable var = lookupVariable(varAlias, index);
            // ClientUtils.getMediaDuration returns the media duration for the variable at the
            // engine's current index; no explicit index is accepted.
            return (var == null)?new Integer(-1):new Integer(ClientUtils.getMediaDuration(m_clientContext, m_clientContext.getClientEngine().getResponse(), var));
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to get media content length - " + varAlias);
        }
    }

    /**
     * Converts an Integer to an String.
     *
     * @param params A Vector containing one Integer.
     * @return The String representation of the Integer value
     * @throws FSException If the parse check failed
     */
    public Object functionIntToStr(Vector params) throws FSException
	{
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
        {
            throw new FSException("INTTOSTR accepts an Integer parameter.");
        }

        return ((Integer)params.elementAt(0)).toString();
    }

    /**
     * Converts an String to an Integer.
     *
     * @param params A Vector containing one String.
     * @return The Integer representation of the String value
     * @throws FSException If the parse check failed
     */
    public Object functionStrToInt(Vector params) throws FSException
	{
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRTOINT accepts an String parameter.");
        }

        try
        {
            // Integer.valueOf accepts an optional sign and decimal digits only, so "12.0" or " 12"
            // fail.
            return Integer.valueOf((String)params.elementAt(0));
        }
        catch (NumberFormatException e)
        {
            throw new FSException("Not a valid String representation of an Integer");
        }
    }

    /**
     * Converts an Integer or a Double to a String.
     *
     * @param params A Vector containing one Muneric.
     * @return The String representation of the Numeric value
     * @throws FSException If the parse check failed
     */
    public Object functionNumToStr(Vector params) throws FSException
	{
        Object o;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == true)
        {
            o = ((Integer)params.elementAt(0)).toString();
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_DOUBLE) == true)
        {
            o = ((Double)params.elementAt(0)).toString();
        }
        else
        {
            throw new FSException("NUMTOSTR accepts a Number (Integer or Float) parameter.");
        }

        return o;
    }

    /**
     * Converts a String to an Numeric. If the String contains an integer,
     * an Integer object is returned.
     *
     * @param params A Vector containing one String.
     * @return The Numeric representation of the String (Integer or Double).
     * @throws FSException If the parse check failed
     */
    public Object functionStrToNum(Vector params) throws FSException
	{
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRTONUM accepts an String parameter.");
        }

        try
        {
            String value = (String)params.elementAt(0);
            // A dot selects Double parsing, so "3.0" gives a Double and "3" gives an Integer.
            // Exponent forms without a dot, such as "1e3", fail as integers.
            if (value.indexOf(".") >= 0)
            {
                return Double.valueOf(value);
            }

            return Integer.valueOf(value);
        }
        catch (NumberFormatException e)
        {
            throw new FSException("Not a valid String representation of a Numeric");
        }
    }

    /**
     * Generates a random integer number. Can optionally take minimum and
     * maximum Integer parameters to create random numbers within a range.
     *
     * @param params A Vector containing either no parameters or two Integers
     *  representing the minimum and maximum range.
     * @return A random Integer
     * @throws FSException If the parse check failed
     */
    public Object functionRandom(Vector params) throws FSException
	{
        Integer integer;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == true)
        {
            // With no bounds, any int including negatives can be returned.
            integer = new Integer(m_random.nextInt());
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_RANDOM_PARAMS_MIN_MAX) == true)
        {
            int min = ((Integer)params.elementAt(0)).intValue();
            int max = ((Integer)params.elementAt(1)).intValue();

            if (min > max)
            {
                throw new FSException("RANDOM min must be less that max.");
            }

            // Gives a value from min to max inclusive; for example, min 1 and max 6 is nextInt(6)
            // + 1, so 1 to 6. If max - min + 1 overflows to zero or below, nextInt throws.
            integer = new Integer(m_random.nextInt(max - min + 1) + min);
        }
        else
        {
            throw new FSException("RANDOM accepts optional Integer min and max parameters.");
        }

        return integer;
    }

    /**
     * Gets a system property or a zero length string if it is not found.
     *
     * @param params A Vector containing the system property name
     * @return The property value or a zero length string
     * @throws FSException If the parse check failed
     */
    public String functionGetSystemProperty(Vector params) throws FSException
	{
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("GETSYSTEMPROPERTY accepts a String property name");
        }

        String property = (String)params.elementAt(0);
        String result = m_clientContext.getClientDevice().getSystemProperty(property);

        // A missing property becomes "" so scripts never see null.
        if (result == null)
        {
            result = "";
        }

        return result;
    }

    /**
     * SCRIPT FUNCTION loop(int)
     *
     * Attempts to perform a loop of the current form.
     *
     * @param alias The section alias
     * @param params The maximum loop index.
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionLoop(String alias, Vector params) throws FSException
	{
        Object o;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INDEX) == false)
        {
            throw new FSException("LOOP requires an Integer");
        }

        int maxIndex = ((Integer)params.elementAt(0)).intValue();
        int varIndex = m_clientContext.getClientEngine().getVarIndex();

        // The index is changed before the navigation call, because functionGoto ends the script
        // through exit().
        if (varIndex < maxIndex)
        {
            m_clientContext.getClientEngine().setVarIndex(varIndex + 1);
            o = functionGoto(alias, new Vector());
        }
        else
        {
            m_clientContext.getClientEngine().setVarIndex(1);
            o = functionNextGroup(new Vector());
        }

        return o;
    }

    /**
     * SCRIPT FUNCTION loop(int)
     *
     * Attempts to perform a loop of the current form group.
     *
     * @param params The maximum loop index.
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionLoop(Vector params) throws FSException
	{
        // Loops back to the start of the current form group.
        String alias = m_clientContext.getClientEngine().getCurrentFormGroup().getFormGroup().getAlias();
        return functionLoop(alias, params);
    }

    /**
     * SCRIPT FUNCTION getsetting(string, string or int)
     *
     * Attempts to get a setting from the device. If that does not
     * exist, an optional default value can be provided.
     *
     * @param params The setting name and optional default value
     * @return The setting value
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionGetAppSetting(Vector params) throws FSException
    {
        Object o;

        // The default value's type picks which device getter is called; with no default, a String
        // setting with an empty default is read.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == true)
        {
            String setting = (String)params.elementAt(0);
            o = m_clientContext.getClientDevice().getSetting(setting, "");
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS1) == true)
        {
            String setting = (String)params.elementAt(0);
            String def = (String)params.elementAt(1);
            o = m_clientContext.getClientDevice().getSetting(setting, def);
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS2) == true)
        {
            String setting = (String)params.elementAt(0);
            Integer def = (Integer)params.elementAt(1);
            o = new Integer(m_clientContext.getClientDevice().getSetting(setting, def.intValue()));
        }
        else
        {
            throw new FSException("GETSETTING accepts a String setting name");
        }

        return o;
    }

    /**
     * SCRIPT FUNCTION setsetting(string, string or int).
     *
     * Sets an setting on the device.
     *
     * @param params The setting name and value
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionSetAppSetting(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS1) == true)
        {
            try
            {
                String setting = (String)params.elementAt(0);
                String value = (String)params.elementAt(1);
                m_clientContext.getClientDevice().setSetting(setting, value);
            }
            catch (IOException ioe)
            {
                throw new FSException(ioe.getMessage());
            }
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS2) == true)
        {
            try
            {
                String setting = (String)params.elementAt(0);
                Integer value = (Integer)params.elementAt(1);
                m_clientContext.getClientDevice().setSetting(setting, value.intValue());
            }
            catch (IOException ioe)
            {
                throw new FSException(ioe.getMessage());
            }
        }
        else
        {
            throw new FSException("SETSETTING accepts a String setting name and a String value");
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION datediff(string, string)
     *
     * Gets the difference in seconds between two ISO date times.
     *
     * @param params
     * @return the difference in seconds between two dates.
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionDateDiff(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_DATE_DIFF_PARAMS) == false)
        {
            throw new FSException("DATEDIFF accepts two string datetimes.");
        }

        String date1;
        String date2;

        date1 = (String)params.elementAt(0);
        date2 = (String)params.elementAt(1);

        Date a;
        Date b;

        // Dates are parsed with IsoDate format 3. The result is date1 minus date2 in whole
        // seconds, so a later first date is positive.
        a = IsoDate.stringToDate(date1, 3);
        b = IsoDate.stringToDate(date2, 3);

        long diff = a.getTime() - b.getTime();

        // The difference is narrowed to int seconds, which covers about 68 years either way.
        return new Integer((int)(diff / 1000));
    }

    /**
     * SCRIPT FUNCTION round(numeric, decimals)
     *
     * Rounds a Numeric value to a specified number of decimal places.
     *
     * @param params The Numeric value and the number of decimal places to round.
     * @return the rounded Numeric value
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionRound(Vector params) throws FSException
    {
        Double val;
        Integer decimals;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_ROUND_PARAMS) == false)
        {
            throw new FSException("ROUND accepts a double and and integer.");
        }

        val = (Double)params.elementAt(0);
        decimals = (Integer)params.elementAt(1);

        // Only a Double is accepted as the value; an Integer must be converted first with
        // inttonum().
        return new Double(GeneralUtils.round(val.doubleValue(), decimals.intValue()));
    }

    /**
     * SCRIPT FUNCTION min(Integer, Integer)
     *
     * Gets the minute of the day for a give hour and minute value (i.e. 24 hour time)
     *
     * @param params The hour of the day (0 to 23) and the minute of the day (0 to 59)
     * @return the minute value
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionMinuteOfDay(Vector params) throws FSException
    {
        Integer hour;
        Integer min;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_MINUTE_OF_DAY_PARAMS) == false)
        {
            throw new FSException();
        }

        hour = (Integer)params.elementAt(0);
        min = (Integer)params.elementAt(1);

        // For example, hour 13 and minute 30 give 810. The inputs are not range-checked.
        return new Integer((hour.intValue() * 60) + min.intValue());
    }
    
    /**
    * SCRIPT FUNCTION formatdate(date).
    *
    * Returns a formatted data String
    *
    * @param params The ISO date time String
    * @return A formatted date String
    * @throws FSException Thrown if incorrect
    *  parameters were specifed.
    */
    public Object functionFormatDate(Vector params) throws FSException
    {
        String value;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_FORMAT_DATE_PARAMS) == false)
        {
            throw new FSException();
        }
        
        value = (String)params.elementAt(0);
        // An empty input gives an empty result instead of a parse error.
        if (GeneralUtils.isStringEmpty(value))
        {
        	value = "";
        }
        else
        {
        	Date date = IsoDate.stringToDate(value, 3);
        	// Date.toString gives the platform's fixed default format, not a localized one.
        	value = date.toString();
        }
        
        return value;
    }

    /**
     * SCRIPT FUNCTION createdate(year, month, day, hour, minute, second)
     *
     * Creates an ISO date time String from its parts.
     *
     * @param params The year, month (1 to 12), day, hour, minute and second
     * @return the resulting date
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionCreateDate(Vector params) throws FSException
    {
        Calendar date;
        Integer year;
        Integer month;
        Integer day;
        Integer hour;
        Integer min;
       Integer sec;

        // Calendar starts at the current time; all fields up to seconds are set below but
        // milliseconds keep their current value.
        date = Calendar.getInstance();

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_CREATE_DATE_PARAMS2) == false)
        {
            throw new FSException();
        }

        year = (Integer)params.elementAt(0);
        month = (Integer)params.elementAt(1);
        day = (Integer)params.elementAt(2);
        hour = (Integer)params.elementAt(3);
        min = (Integer)params.elementAt(4);
       sec = (Integer)params.elementAt(5);

        date.set(Calendar.YEAR, year.intValue());
        // Scripts pass months 1 to 12; Calendar uses 0 to 11.
        date.set(Calendar.MONTH, month.intValue() - 1);
        date.set(Calendar.DAY_OF_MONTH, day.intValue());
        date.set(Calendar.HOUR_OF_DAY, hour.intValue());
        date.set(Calendar.MINUTE, min.intValue());
       date.set(Calendar.SECOND, sec.intValue());

        return IsoDate.dateToString(date.getTime(), 3);
    }
    
    /**
     * SCRIPT FUNCTION isalarmregistered(string name).
     *
     * Checks whether an alarm is registered on the device.
     *
     * @param params An alarm name
     * @return 1 if the alarm has already been registered, otherwise 0
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionIsAlarmRegistered(Vector params) throws FSException
    {
        String name;
        Alarm alarm;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_IS_ALARM_REGISTERED_PARAMS) == false)
        {
            throw new FSException("isAlarmRegistered accepts a String alarm name");
        }

        name = (String)params.elementAt(0);                
        // Alarms are scoped by the current task's ID, so the same name in another task is a
        // different alarm.
        alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), name);
        
        return (alarm == null) ? new Integer(0) : new Integer(1);
    }

    /**
     * SCRIPT FUNCTION registeralarm(...)
     * 
     * Register an alarm on the device.
     * 
     * @param params A string name, optional start time and end time, min of day, and expiry
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionRegisterAlarm(Vector params) throws FSException
    {
        String name;
        Integer minOfDay;
        Integer expiry;
        Alarm alarm;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS1) == true)
        {
            name = (String)params.elementAt(0);
            minOfDay = (Integer)params.elementAt(1);
            expiry = (Integer)params.elementAt(2);
            
            // The alarm name is also passed as the final argument.
            alarm = new Alarm(m_clientContext.getClientEngine().getTask().getTaskID(), name, minOfDay.intValue(), expiry.intValue(), name);
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS2) == true)
        {
            String start;
            String end;
            
            name = (String)params.elementAt(0);
            start = (String)params.elementAt(1);
            end = (String)params.elementAt(2);
            minOfDay = (Integer)params.elementAt(3);
            expiry = (Integer)params.elementAt(4);

            Date startDate = IsoDate.stringToDate(start, 3);
            Date endDate = IsoDate.stringToDate(end, 3);
            
            alarm = new Alarm(m_clientContext.getClientEngine().getTask().getTaskID(), name, startDate, endDate, minOfDay.intValue(), expiry.intValue(), name);
        }
        else
        {
            throw new FSException("REGISTERALARM parameters incorrect");
        }

        try
        {
            m_clientContext.getAlarmManager().registerAlarm(alarm);
        }
        catch (IOException e)
        {
            throw new FSException("Failed to add alarm " + alarm.getName());
        }
    
        return null;
    }

    /**
     * SCRIPT FUNCTION unregisteralarm(string name).
     *
     * Unregister an alarm on the device.
     *
     * @param params An alarm name
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionUnregisterAlarm(Vector params) throws FSException
    {
        String alarmName;
        Alarm persistedAlarm;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_UNREGISTER_ALARM_PARAMS) == false)
        {
            throw new FSException("UNREGISTERALARM requires an alarm name");
        }

        alarmName = (String)params.elementAt(0);
        persistedAlarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);
        if (persistedAlarm == null)
        {
            throw new FSException("Alarm name " + alarmName + " not found");
        }

        try
        {
            m_clientContext.getAlarmManager().unregisterAlarm(persistedAlarm);
        }
        catch (IOException e)
        {
            throw new FSException("Failed to remove alarm " + alarmName);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION nextalarmname().
     *
     * Returns the name of the next alarm or schedule.
     *
     * @param params Unused parameters
     * @return The next alarm or schedule name
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionNextAlarmName(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("NEXTALARMNAME accepts no parameters");
        }

        return m_clientContext.getAlarmManager().getNextAlarmName();
    }

    /**
     * SCRIPT FUNCTION nextalarmtime().
     *
     * Returns the time of the next alarm or schedule.
     *
     * @param params Unused parameters
     * @return The time of the next alarm 
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionNextAlarmTime(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("NEXTALARMTIME accepts no parameters");
        }

        return m_clientContext.getAlarmManager().getNextAlarmTime();
    }

    /**
     * SCRIPT FUNCTION acknowledgealarm(string name).
     *
     * Acknowledges a schedule.
     *
     * @param params An schedule name
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specified.
     */
    public Object functionAcknowledgeAlarm(Vector params) throws FSException
    {
        String alarmName;
        Alarm alarm;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM_PARAMS) == false)
        {
            throw new FSException("ACKNOWLEDGEALARM requires an alarm name");
        }

        alarmName = (String)params.elementAt(0);
        alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);
        if (alarm == null)
        {
            throw new FSException("Alarm name " + alarmName + " not found");
        }

        try
        {
            m_clientContext.getAlarmManager().alarmAcknowledged(alarm);
        }
        catch (IOException e)
        {
            throw new FSException("Failed to remove alarm " + alarmName);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION registerreminder(string alarmName, string reminderName, int delay)
     *
     * Registers a reminder that is associated with a schedule.
     *
     * @param params The name of a schedule, of a reminder, and the delay value
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionRegisterReminder(Vector params) throws FSException
    {
        String alarmName;
        String reminderName;
        Integer delay;
        Alarm alarm;

        if (checkParams(params, new Class[]{String.class, String.class, Integer.class}) == false)
        {
            throw new FSException();
        }

        alarmName = (String)params.elementAt(0);
        reminderName = (String)params.elementAt(1);
        delay = (Integer)params.elementAt(2);

        alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);
        if (alarm == null)
        {
            throw new FSException("Alarm named " + alarmName + " not found");
        }

        // A reminder is refused if its delay is longer than the alarm's expiry; both are compared
        // as plain integers.
        if (delay.intValue() > alarm.getExpiry())
        {
            throw new FSException("Reminder delay cannot exceed the alarm expiry");
        }

        try
        {
            m_clientContext.getAlarmManager().registerAlarmReminder(alarm, new AlarmReminder(reminderName, delay.intValue()));
        }
        catch (IOException ex)
        {
            throw new FSException("Failed to register reminder." + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION unregisterreminder(string alarmName, string reminderName)
     *
     * Unregisters the reminder schedule.
     *
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionUnregisterReminder(Vector params) throws FSException
    {
        String alarmName;
        String reminderName;
        Alarm alarm;
        AlarmReminder reminder;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_UNREGISTER_REMINDER_PARAMS) == false)
        {
            throw new FSException("UNREGISTERREMINDER requires an alarm name and reminder name");
        }

        alarmName = (String)params.elementAt(0);
        reminderName = (String)params.elementAt(1);
        alarm = m_clientContext.getAlarmManager().getAlarm(m_clientContext.getClientEngine().getTask().getTaskID(), alarmName);
        if (alarm == null)
        {
            throw new FSException("Alarm name " + alarmName + " not found");
        }

        reminder = m_clientContext.getAlarmManager().getReminder(alarm, reminderName);
        if (reminder == null)
        {
            throw new FSException("Reminder name " + reminderName + " not found for alarm " + alarm);
        }

        try
        {
            m_clientContext.getAlarmManager().unregisterReminder(alarm, reminder);
        }
        catch (IOException e)
        {
            throw new FSException("Failed to remove reminder " + reminderName + " for alarm " + alarmName);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION setTimeout(...)
     *
     * Sets the timeout values of the current response and saves it.
     *
     * @param params The timeout and either the timeup action and state, or
     *   a form alias
     * @return null
     * @throws FSException Thrown if incorrect
     *  parameters were specified.
     */
    public Object functionSetTimeout(Vector params) throws FSException
    {
        // Two forms: timeout, action and state, which clears any timeout form; or timeout and form
        // alias. Both re-arm the trigger and save the response at once.
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS2) == true)
        {
            Integer timeout;
            Integer action;
            Integer state;

            timeout = (Integer)params.elementAt(0);
            action = (Integer)params.elementAt(1);
            state = (Integer)params.elementAt(2);

            m_clientContext.getClientEngine().getResponse().setTimeout(timeout);
            m_clientContext.getClientEngine().getResponse().setTimeoutAction(action);
            m_clientContext.getClientEngine().getResponse().setTimeoutState(state);
            m_clientContext.getClientEngine().getResponse().setTimeoutForm("");
            m_clientContext.getClientEngine().getResponse().setTimeoutTriggered(false);

            try
            {
                m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
            }
            catch (IOException e)
            {
                // A save failure is only logged; the in-memory response keeps the new values and
                // the script goes on.
                SODALogger.logError("Failed to set timeout trigger values to response", e);
            }
        }
        else
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS3) == true)
        {
            Integer timeout;
            String formAlias;

            timeout = (Integer)params.elementAt(0);
            formAlias = (String)params.elementAt(1);

            m_clientContext.getClientEngine().getResponse().setTimeout(timeout);
            m_clientContext.getClientEngine().getResponse().setTimeoutForm(formAlias);
            m_clientContext.getClientEngine().getResponse().setTimeoutTriggered(false);

            try
            {
                m_clientContext.getClientDevice().saveResponse(m_clientContext.getClientEngine().getResponse());
            }
            catch (IOException e)
            {
                SODALogger.logError("Failed to set timeout trigger values to response", e);
            }
        }
        else
        {
            throw new FSException("SETTIMEOUT requires an alarm name and reminder name");
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION initgps()
     *
     * <p>Attempts to capture the current location from the device's GPS. Thie
     * is an asnyhrounous call.
     *
     * @param params Unused parameters
     * @return null
     * @throws FSException If GPS is not supported or parameters were given
     */
    public Object functionInitGPS(Vector params) throws FSException
    {
        MultiMediaManager manager = m_clientContext.getMultiMediaManager();
        if (manager.gpsCaptureSupported() == false)
        {
            throw new FSException("GPS not supported on this decice. Please check supportsGPS() before calling this function");
        }

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("initGPS() accepts no parameters");
        }

        // The capture runs without waiting; the reading arrives later through locationUpdate.
        SODALocationProvider locationProvider = manager.createLocationProvider();
        locationProvider.setConfiguration(50, 300);
        locationProvider.captureLocation(this);

        return null;
    }

    /**
     * SCRIPT FUNCTION supportsgps()
     *
     * <p>Checks to see if the device supports GPS capture.
     *
     * @param params Unused parameters
     * @return 1 if it supports GPS and 0 if it does not
     * @throws FSException If parameters were given
     */
    public Object functionSupportsGPS(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("SUPPORTSGPS accepts no parameters");
        }

        int supported = 0;
        if (m_clientContext.getMultiMediaManager().gpsCaptureSupported() == true)
        {
            supported = 1;
        }

        return new Integer(supported);
    }

    /**
     * SCRIPT FUNCTION supportsphoto()
     *
     * <p>Checks to see if the device supports photo capture.
     *
     * @param params Unused parameters
     * @return 1 if it supports photo capture and 0 if it does not
     * @throws FSException If parameters were given
     */
    public Object functionSupportsPhoto(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
        {
            throw new FSException("SUPPORTSPHOTO accepts no parameters");
        }

        int supported = 0;
        if (m_clientContext.getMultiMediaManager().photoCaptureSupported() == true)
        {
            supported = 1;
        }

        return new Integer(supported);
    }

    /**
     * SCRIPT FUNCTION numtoint(Double)
     *
     * <p>Converts a double variable to an integer variable.
     *
     * @param params The double to convert
     * @return The integer representation of the double
     * @throws FSException If the parameter is not a Double
     */
    public Object functionNumToInt(Vector params) throws FSException
    {
        Double value;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_DOUBLE) == false)
        {
            throw new FSException("NUMTOINT accepts a Numeric");
        }

        value = (Double)params.elementAt(0);
        return new Integer(value.intValue());
    }

    /**
     * SCRIPT FUNCTION inttonum(Integer)
     *
     * <p>Converts an integer variable to an double variable.
     *
     * @param params The integer to convert
     * @return The double representation of the integer
     * @throws FSException If the parameter is not an Integer
     */
    public Object functionIntToNum(Vector params) throws FSException
    {
        Integer value;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_INTEGER) == false)
        {
            throw new FSException("INTTONUM accepts an Integer");
        }

        value = (Integer)params.elementAt(0);
        return new Double(value.doubleValue());
    }

    /**
     * SCRIPT FUNCTION quitpassword(String)
     *
     * Sets the password to exit the current application.
     *
     * @param params The password or a zero length string to remove the
     *  application close password.
     * @return null
     * @throws FSException If an error occurs while setting the quit password
     */
    public Object functionQuitPassword(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("QUITPASSWORD accepts an String as password");
        }

        String password = (String)params.elementAt(0);

        try
        {
            // An empty password is passed on as null.
            if (password.length() == 0)
            {
                password = null;
            }

            // The quit password is stored per project, keyed by the current response's project ID.
            m_clientContext.getClientDevice().setQuitPassword(m_clientContext.getClientEngine().getResponse().getProjectID(), password);
        }
        catch (IOException ioe)
        {
            throw new FSException("Failed to set quit password: " + ioe.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION sendmessage(String, String, String)
     *
     * <p>Queues a message in the outbox using the specified arguments for
     * recipients, subject and body.
     *
     * For example:
     *     sendmessage("admin;user1", "Subject here", "Body here");
     *
     * @param params The recipients, subject and body.
     * @return null
     * @throws FSException If an error occurs while queuing the message
     */
    public Object functionSendMessage(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_SEND_MESSAGE_PARAMS) == false)
        {
            throw new FSException("SENDMESSAGE accepts an String as password");
        }

        String recipients = (String)params.elementAt(0);
        String subject = (String)params.elementAt(1);
        String body = (String)params.elementAt(2);

        try
        {
            Message message = new Message();
            message.setCreated(new Date());
            message.setRecipients(recipients);
            message.setSubject(subject);
            message.setBody(body);
            // The sender is the device's current user name.
            message.setSenderUserName(m_clientContext.getClientDevice().getUsername());

            MessageList outbox = m_clientContext.getClientDevice().getMessagesOutbox();
            // The message is only queued in the outbox, which is saved right away; sending happens
            // elsewhere.
            outbox.addMessage(message);
            m_clientContext.getClientDevice().saveMessagesOutbox(outbox);
        }
        catch (Exception e)
        {
            throw new FSException("Failed to queue message " + e.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION displayimage(String url, String label)
     *
     * <p>Downloads an image from an external URL and displays it.
     *
     * For example:
     *     displayimage("https://images.example/path/image.png", "Sample Image");
     *
     * @param params The URL of the image and the label to be displayed
     * @return null
     * @throws FSException If incorrect parameters were specified
     */
    public Object functionDisplayImage(Vector params) throws FSException
    {
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_DISPLAY_IMAGE_PARAMS) == false)
        {
            throw new FSException("DISPLAYIMAGE accepts a String url and a String label");
        }

        String url = (String)params.elementAt(0);
        String message = (String)params.elementAt(1);

        try
        {
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            m_clientContext.getSyncManager().downloadResource(url, buff);
            m_clientContext.getClientGUI().displayImage(null, message, buff.toByteArray());
        }
        catch (Exception e)
        {
            m_clientContext.getClientGUI().displayErrorMessageModally("Error downloading image from " + url, e);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION httpget(String url)
     *
     * <p>Performs a HTTP GET the specified file, returning the retrieved
     * document.
     *
     * For example:
     *     s = httpget("http://www.google.com");
     *
     * @param params The url of the resource. The resource should be a text file.
     * @return the contents of the resource, or a zero length string on error
     */
    public Object functionHTTPGET(Vector params) throws FSException
    {
        String result;

        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("HTTPGET accepts a String url");
        }

        String url = (String)params.elementAt(0);

        try
        {
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            m_clientContext.getSyncManager().downloadResource(url, buff);
            // new String(byte[]) decodes with the platform default charset.
            result = new String(buff.toByteArray());
        }
        catch (Exception e)
        {
            SODALogger.logError("Failed to process script HttpGet", e);
            result = "";
        }

        return result;
    }

    /**
     * SCRIPT FUNCTION cat.additem(int, string[, lang]) or cat["name"].addItem(int, string[, lang])
     *
     * <p>Adds an item to the category. If the value already exists, then
     * the label is updated.
     *
     * For example:
     *     slist.addItem(5, "Label");
     *     slist["name123"].addItem(2, "Name");
     *
     * @param alias The alias of the category
     * @param params The value, the label and an optional language
     * @return null
     */
    public Object functionCategoryAddItem(String alias, Vector params) throws FSException
    {
        Integer value;
        String text;
        String lang;

        // Check for a language (i.e. locale), otherwise assume it is the current response's locale
        if (checkParams(params, new Class[]{Integer.class, String.class}) == true)
        {
            value = (Integer)params.elementAt(0);
            text = (String)params.elementAt(1);
            lang = m_clientContext.getClientEngine().getResponse().getLang();
        }
        else
        if (checkParams(params, new Class[]{Integer.class, String.class, String.class}) == true)
        {
            value = (Integer)params.elementAt(0);
            text = (String)params.elementAt(1);
            lang = (String)params.elementAt(2);
        }
        else
        {
            throw new FSException("ADDITEM");
        }

        try
        {
            Category category;
            Enumeration iter;
            CategoryItem item;

            category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);

            // Try and find the existing item by value, so that it can be updated
            for (iter = category.getCategoryItems(); iter.hasMoreElements(); )
            {
                item = (CategoryItem)iter.nextElement();
                if (item.getValue() == value.intValue())
                {
                    // Try and find the localised categroy item label for this locale,
                    // and update it
                    Label label = item.getLabel(lang);
                    if (label == null)
                    {
                        label = new Label();
                        label.setLang(lang);
                        item.appendLabel(label);
                    }
                    label.setText(text);
                    return null;
                }
            }

            // The value has not been found, so we create a new category item, and
            // set the value and the text.
            CategoryItem item1;

            item1 = new CategoryItem();
            item1.setCategoryID(category.getCategoryID());
            // The new item is ordered after all existing items.
            item1.setOrder(category.getNumCategoryItems() + 1);
            item1.setValue(value.intValue());
            item1.appendLabel(new Label(lang, text));

            // Add the new category items to the category, then reset the existing items Vector.
            category.appendCategoryItem(item1);
            // The form variable's display copy of the list is refreshed so the new item appears
            // without reloading the form. If the current form has no variable using this category,
            // only the project category changes.
            SODAVar sodaVar = getSODAVarForCategory(category);
            if (sodaVar != null)
            {
                SODACategory sodaCategory = sodaVar.getCategory();
                sodaCategory.setCategoryList(category);
                Vector sodaCategoryItemsVector = sodaCategory.getItemsVector();
                if (sodaCategoryItemsVector != null)
                {
                    sodaCategoryItemsVector.addElement(new SODAItem(m_clientContext, item1));

                    sodaCategory.setItemsVector(sodaCategoryItemsVector);
                }
            }
        }
        catch (IOException e)
        {
            throw new FSException("Error loading category " + alias);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION cat.removeitem(int) or cat["name"].removeitem(int)
     *
     * <p>Removes an item from the category.
     *
     * @param alias The alias of the category
     * @param params The value of the category item
     * @return null
     */
    public Object functionCategoryRemoveItem(String alias, Vector params) throws FSException
    {
        Integer value;

        if (checkParams(params, new Class[]{Integer.class}) == true)
        {
            value = (Integer)params.elementAt(0);
        }
        else
        {
            throw new FSException("REMOVEITEM");
        }

        try
        {
            Category category;
            Enumeration iter;
            CategoryItem item;

            category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);

            for (iter = category.getCategoryItems(); iter.hasMoreElements(); )
            {
                item = (CategoryItem)iter.nextElement();
                // Only the first item with this value is removed.
                if (item.getValue() == value.intValue())
                {
                    category.removeCategoryItem(item);
                    break;
                }
            }

            SODAVar sodaVar = getSODAVarForCategory(category);
            if (sodaVar != null)
            {
                SODACategory sodaCategory = sodaVar.getCategory();
                sodaCategory.setCategoryList(category);
                Vector sodaCategoryItemsVector = sodaCategory.getItemsVector();
                if (sodaCategoryItemsVector != null)
                {
                    // The matching display item is removed from the form variable's view as well,
                    // again only the first with that value.
                    for (iter = sodaCategoryItemsVector.elements(); iter.hasMoreElements(); )
                    {
                        SODAItem sodaItem = (SODAItem)iter.nextElement();
                        if (sodaItem.getValue() == value.intValue())
                        {
                            sodaCategoryItemsVector.removeElement(sodaItem);
                            break;
                        }
                    }

                    sodaCategory.setItemsVector(sodaCategoryItemsVector);
                }
            }
        }
        catch (IOException e)
        {
            throw new FSException("Error loading category " + alias);
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION cat.removeall() or cat["name"].removeall()
     *
     * <p>Removes all items from the category.
     *
     * @param alias The alias of the category
     * @return null
     */
    public Object functionCategoryRemoveAll(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{}) == false)
        {
            throw new FSException("REMOVEALL");
        }

        try
        {
            Category category;

            category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);
            category.removeCategoryItems();

            // A failed reset of the form variable is reported as an error, after the items have
            // already been removed.
            if (resetSODAVarCategory(category) == false)
            {
                throw new FSException("REMOVEALL");
            }
        }
        catch (IOException e)
        {
            throw new FSException("Error loading category " + alias);
        }

        return null;
    }

    /**
     * Resets the category of the form variable that uses the given category.
     * @param category The category definition
     * @return false if resetting failed, otherwise true
     */
    private boolean resetSODAVarCategory(Category category)
    {
        SODAVar sodaVar = getSODAVarForCategory(category);

        if (sodaVar != null)
        {
            try
            {
                sodaVar.resetCategory();
            }
            catch (IOException e)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds the variable on the current form that uses the given category.
     * @param cat A category definition
     * @return The last matching variable, or null
     */
    private SODAVar getSODAVarForCategory(Category cat)
    {
        FormComponent component;
        VariableRef varRef;
        SODAVar var;

        var = null;
        SODAVar foundVar = null;

        // Iterate through the SODAVar objects looking for the matching category ID
        SODAForm form = m_clientContext.getClientEngine().getCurrentForm();
        if (form != null)
        {
            try
            {
                for (Enumeration iter = form.getComponents().elements(); iter.hasMoreElements(); )
                {
                    component = (FormComponent)iter.nextElement();
                    if (component.getComponentType() == 2)
                    {
                        varRef = (VariableRef)component;
                        SODAVar formVar = form.getSODAVar(varRef);
                        if ((formVar != null) && (formVar.getVariableDef().getCategoryID() == cat.getCategoryID()))
                        {
                            foundVar = formVar;
                        }
                    }
                }

                var = foundVar;
            }
            catch (IOException ioe)
            {
                // Treated as no matching variable
            }
        }

        return var;
    }

    /**
     * SCRIPT FUNCTION cat.loadprojectfile(fileName, value, label, filterScript) or cat["name"].loadprojectfile(fileName, value, label, filterScript)
     *
     * <p>Load a category from a tab-delimbeted text file in the project
     * archieve. The first line holds the column names.
     *
     * @param alias The alias of the category
     * @param params The text file name, the value column (starting from 0) or
     *   value script, the label column (starting from 0) or label script, and a
     *   filter script to limit the returned values
     * @return null
     */
    public Object functionCategoryLoadProjectFile(String alias, Vector params) throws FSException
    {
        FormComponent component;
        VariableRef varRef;
        String fileName;
        String valueScript = null;
        Integer valueCol = null;
        String labelScript = null;
        Integer labelCol = null;
        String filterScript;
        SODAVar var;
        int lineNum = 0;
        // Either scripts or column numbers are given for the value and label
        if (checkParams(params, new Class[]{String.class, String.class, String.class, String.class}) == true)
        {
            fileName = (String)params.elementAt(0);
            valueScript = (String)params.elementAt(1);
            labelScript = (String)params.elementAt(2);
            filterScript = (String)params.elementAt(3);
        }
        else
        if (checkParams(params, new Class[]{String.class, Integer.class, Integer.class, String.class}) == true)
        {
            fileName = (String)params.elementAt(0);
            valueCol = (Integer)params.elementAt(1);
            labelCol = (Integer)params.elementAt(2);
            filterScript = (String)params.elementAt(3);
        }
        else
        {
            throw new FSException("LOADFROMRESOURCE ...");
        }

        try
        {
            // Find the category and clear all the items.
            Category category;
            category = m_clientContext.getClientEngine().getProjectCategories().getCategory(alias);
            // Existing items are removed before the file is opened, so a failure part way through
            // leaves the category partly filled or empty.
            category.removeCategoryItems();

            SODAVar sodaVar = null;
            SODAForm form = m_clientContext.getClientEngine().getCurrentForm();
            if (form == null)
            {
                throw new FSException("Failed to load project file " + fileName + " at line " + lineNum + " Reason: Cannot find opened form");
            }

            // The category must be used by a variable on the current form; lists can only be built
            // for the open form.
            for (Enumeration iter = form.getComponents().elements(); iter.hasMoreElements(); )
            {
                component = (FormComponent)iter.nextElement();
                if (component.getComponentType() == 2)
                {
                    varRef = (VariableRef)component;
                    var = form.getSODAVar(varRef);
                    if ((var != null) && (var.getVariableDef().getCategoryID() == category.getCategoryID()))
                    {
                        sodaVar = var;
                    }
                }
            }

            if (sodaVar == null)
            {
                throw new FSException("Failed to load project file " + fileName + " at line " + lineNum + " Reason: Cannot find variable. Dynamic list is only allowed for current form");
            }

            // Get the ProjectFile resource object and open a Reader for the character buffer
            ProjectFile projectFile = m_clientContext.getClientEngine().getProjectUI().findProjectFile(fileName);
            if (projectFile == null)
            {
                throw new FSException("Project file " + fileName + " not found.");
            }

            // Open the input stream to the file's input stream and use this to create the
            // BufferedReader stream.
            ClientDataSource dataSource = m_clientContext.getClientDataSource();
            ClientFileConnection file = dataSource.openProjectFile(projectFile, false);
            // The file is read as UTF-8 through java.io.BufferedReader with a 32 KB buffer. The
            // header's byte order mark is stripped below.
            java.io.BufferedReader reader = new java.io.BufferedReader(new InputStreamReader(file.openInputStream(), "UTF-8"), 32768);
            try
            {
                Filter filter = new Filter();
                Hashtable colNames = new Hashtable();
                String line;
                int i;

                int itemOrder = 1;
                String language= m_clientContext.getClientEngine().getResponse().getLang();
                int categoryID = category.getCategoryID();

                while ((line = reader.readLine()) != null)
                {
                    // lineNum counts every physical line, blank ones included, so error messages
                    // match line numbers in the file and line 1 is the header.
                    lineNum++;
                    // Skip blank lines
                    if (line.length() == 0)
                    {
                        continue;
                    }

                    String[] values;

                    // Split the line by tab character
                    values = line.split("\t");

                    if (lineNum == 1)
                    {
                        for (i = 0; i < values.length; i++)
                        {
                            String colName = values[i];
                            // The first header name may begin with the U+FEFF byte order mark,
                            // which would otherwise become part of the column name.
                            if (colName.charAt(0) == '\uFEFF')
                            {
                                colName = colName.substring(1);
                            }

                            // Map each column header name to its index so that the
                            // script can access the column by its header.
                            // Convert name to uppercase for consistency
                            colNames.put(colName.toUpperCase(), new Integer(i));
                        }
                    }
                    else
                    {
                        if (filter.runFilter(filterScript, colNames, values))
                        {
                            Integer value;
                            if (valueScript == null)
                            {
                                // A value column that is not an integer throws
                                // NumberFormatException, which stops the load with the line
                                // number.
                                value = Integer.valueOf(values[valueCol.intValue()]);
                            }
                            else
                            {
                                Object result = filter.runScript(valueScript);
                                if (!(result instanceof Integer))
                                {
                                    throw new FSException("value script must return an Integer value");
                                }

                                value = (Integer)result;
                            }

                            String text;
                            if (labelScript == null)
                            {
                                text = values[labelCol.intValue()];
                            }
                            else
                            {
                                text = GeneralUtils.FormatObject(filter.runScript(labelScript));
                            }

                            CategoryItem item;

                            item = new CategoryItem();
                            item.setCategoryID(categoryID);
                            // Items are numbered in file order, starting at 1, counting only rows
                            // that pass the filter.
                            item.setOrder(itemOrder++);
                            item.setValue(value.intValue());
                            Label label = new Label(language, text);
                            item.setLabel(label);

                            // Add the new category item to the category
                            category.appendCategoryItem(item);
                        }
                    }
                }

                // Reset the variable's category
                sodaVar.setCategory(category);
            }
            finally
            {
                reader.close();
                file.close();
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to load project file " + fileName + " at line " + lineNum + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION cat.hideitem(int) or cat["name"].hideitem(int)
     * <p>Hide category item for the provided category item value
     *
     * @param alias The alias of the variable
     * @param params - The category value item for lookup
     * @return null
     */
    public Object functionCategoryHideItem(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{Integer.class}) == false)
        {
            throw new FSException("HIDEITEM accepts a int value");
        }

        Integer valueToFilter = (Integer)params.elementAt(0);

        try
        {
            if (setCategoryItemVisibility(alias, valueToFilter.intValue(), 1) == false)
            {
                throw new FSException("Cannot find matched category");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to hide category item - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION cat.showitem(int) or cat["name"].showitem(int)
     * <p>Show category item for the provided category item value
     *
     * @param alias The alias of the variable
     * @param params - The category value item for lookup
     * @return null
     */
    public Object functionCategoryShowItem(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{Integer.class}) == false)
        {
            throw new FSException("SHOWITEM accepts a int value");
        }

        Integer valueToFilter = (Integer)params.elementAt(0);
        try
        {
            if (setCategoryItemVisibility(alias, valueToFilter.intValue(), 0) == false)
            {
                throw new FSException("Cannot find matched category");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to show category item - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION cat.hideAllItems() or cat["name"].hideAllItems()
     * <p>Hide all category items of the variable
     *
     * @param alias The alias of the variable
     * @param params - Must be empty
     * @return null
     */
    public Object functionCategoryHideAllItems(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{}) == false)
        {
            throw new FSException("HIDEALLITEMS does not accept parameter");
        }

        try
        {
            if (setCategoryVisibility(alias, 1) == false)
            {
                throw new FSException("Cannot find matched category");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to hide category item - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION cat.showAllItems() or cat["name"].showAllItems()
     * <p>Show all category items of the variable
     *
     * @param alias The alias of the variable
     * @param params - Must be empty
     * @return null
     */
    public Object functionCategoryShowAllItems(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{}) == false)
        {
            throw new FSException("SHOWALLITEMS does not accept parameter");
        }

        try
        {
            if (setCategoryVisibility(alias, 0) == false)
            {
                throw new FSException("Cannot find matched category");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to show category item - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Set item visibility.
     *
     * @param alias - The variable alias
     * @param value - The category item value
     * @param visibility - The visibility (0 visible, 1 hidden)
     * @return true if found and false otherwise
     * @throws IOException - Throws with error
     */
    private boolean setCategoryItemVisibility(String alias, int value, int visibility) throws IOException
    {
        SODAForm form = m_clientContext.getClientEngine().getCurrentForm();

        if (form != null)
        {
            FormComponent component;

            for (Enumeration iter = form.getComponents().elements(); iter.hasMoreElements(); )
            {
                component = (FormComponent)iter.nextElement();
                if (component.getComponentType() == 2)
                {
                    VariableRef varRef = (VariableRef)component;
                    SODAVar sodaVar = form.getSODAVar(varRef);
                    {
                        if (sodaVar.getVariableDef().getAlias().equalsIgnoreCase(alias))
                        {
                            // findItemByValue's result is used without a check, so a value not in
                            // the list raises an exception that is reported as a failure below.
                            SODAItem item = sodaVar.getCategory().findItemByValue(value);
                            item.setVisibility(visibility);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Set all category items visibility.
     *
     * @param alias - The variable alias
     * @param visibility - The visibility (0 visible, 1 hidden)
     * @return true if found and false otherwise
     * @throws IOException - Throws with error
     */
    private boolean setCategoryVisibility(String alias, int visibility) throws IOException
    {
        SODAForm form = m_clientContext.getClientEngine().getCurrentForm();

        if (form != null)
        {
            FormComponent component;

            for (Enumeration iter = form.getComponents().elements(); iter.hasMoreElements(); )
            {
                component = (FormComponent)iter.nextElement();
                if (component.getComponentType() == 2)
                {
                    VariableRef varRef = (VariableRef)component;
                    SODAVar sodaVar = form.getSODAVar(varRef);
                    {
                        if (sodaVar.getVariableDef().getAlias().equalsIgnoreCase(alias))
                        {
                            for (Enumeration iterCat = sodaVar.getCategory().getItems(); iterCat.hasMoreElements(); )
                            {
                                SODAItem item = (SODAItem)iterCat.nextElement();
                                item.setVisibility(visibility);
                            }
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * SCRIPT FUNCTION var.show() or var["name"].show()
     * <p>Shows SODAVar for preset alias
     *
     * @param alias The alias of the var
     * @param params Must be empty
     * @return null
     */
    public Object functionVarShow(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{}) == false)
        {
            throw new FSException("Show only accpets empty parameter");
        }

        try
        {
            if (setVariableVisibility(alias, 0) == false)
            {
                throw new FSException("Cannot find matched variable");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to set variable visibility - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION var.hide() or var["name"].hide()
     * <p>Hides SODAVar for preset alias
     *
     * @param alias The alias of the var
     * @param params Must be empty
     * @return null
     */
    public Object functionVarHide(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{}) == false)
        {
            throw new FSException("Hide only accpets empty parameter");
        }

        try
        {
            if (setVariableVisibility(alias, 1) == false)
            {
                throw new FSException("Cannot find matched variable");
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to set variable visibility - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION gps.accuracy() or gps["name"].accuracy()
     * <p>Gets accuracy of the GPS variable
     *
     * @param alias The alias of the var
     * @param params Unused parameters
     * @return Accuracy level, or null if there is no GPS value
     */
    public Object functionGPSAccuracy(String alias, Vector params) throws FSException
    {
        int index = m_clientContext.getClientEngine().getVarIndex();
        try
        {
            Variable var = lookupVariable(alias, index);
            return (var.asGPSVariable() != null)?new Integer((int)var.asGPSVariable().getAccuracy()):null;
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to get GPS Accuracy - " + alias + " Reason: " + ex.getMessage());
        }
    }

    /**
     * SCRIPT FUNCTION audio.startcaptrue(int) or audio["name"].startcaptrue(int)
     * <p>Start capture audio
     *
     * @param alias The alias of the var
     * @param params Parameter to provide the capture timeout value
     * @return null
     */
    public Object functionAudioStartCaptrue(String alias, Vector params) throws FSException
    {
        // Background audio is optional. On other brands start and stop do nothing and return null.
        if (BrandManager.isBackgroundAudioAvailable())
        {
            int duration = 0;
            // No argument gives a duration of 0.
            if (checkParams(params, new Class[]{}) == false)
            {
                if (checkParams(params, new Class[]{Integer.class}) == false)
                {
                    throw new FSException("STARTCAPTURE accepts a integer duration");
                }
                duration = ((Integer)params.elementAt(0)).intValue();
            }

            int index = m_clientContext.getClientEngine().getVarIndex();
            try
            {
                Variable var = lookupVariable(alias, index);
                Response response = m_clientContext.getClientEngine().getResponse();
                ((AndroidMidlet)m_clientContext).getBackgroundAudioRecorder().setTimeout(duration);
                ((AndroidMidlet)m_clientContext).getBackgroundAudioRecorder().startCaptrue(var, response);
            }
            catch (Exception ex)
            {
                SODALogger.logError("Failed to start background audio capture", ex);
            }
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION audio.stopcapture() or audio["name"].stopcapture()
     * <p>Stop capture audio
     *
     * @param alias The alias of the var
     * @param params Unused parameters
     * @return null
     */
    public Object functionAudioStopCaptrue(String alias, Vector params) throws FSException
    {
        if (BrandManager.isBackgroundAudioAvailable())
        {
            ((AndroidMidlet)m_clientContext).getBackgroundAudioRecorder().stopCapture();
        }
        return null;
    }

    /**
     * SCRIPT FUNCTION var.any(int...) or var["name"].any(int...)
     * <p>Check existiance of provided int value
     *
     * @param alias The alias of the var
     * @param params Integer parameter(s)
     * @return 1 - found or 0 - absent
     */
    public Object functionVarAny(String alias, Vector params) throws FSException
    {
        // Builds an all-Integer signature the same length as the arguments, so any number of
        // Integer arguments is accepted, including none.
        Class[] paramType = new Class[params.size()];
        int i;
        for (i = 0; i < params.size(); i++)
        {
            paramType[i] = Integer.class;
        }

        if (checkParams(params, paramType) == false)
        {
            throw new FSException("ANY accepts a integers");
        }

        int index = m_clientContext.getClientEngine().getVarIndex();
        try
        {

            // Get the variable object from the database
            Variable var = lookupVariable(alias, index);
            // A categorical matches when its value equals any argument. A set matches when any
            // argument is selected. No arguments gives 0.
            if (var.getType() == 4)
            {
                int result = 0;

                for (i = 0; i < params.size(); i++)
                {
                    if (var.asInt() == ((Integer)params.elementAt(i)).intValue())
                    {
                        result = 1;
                        break;
                    }
                }
                return new Integer(result);
            }
            else
            if (var.getType() == 5)
            {
                int result = 0;
                SetVariable setVar;

                setVar = var.asSetVariable();
                for (i = 0; i < params.size(); i++)
                {
                    if (setVar.selected(((Integer)params.elementAt(i)).intValue()))
                    {
                        result = 1;
                        break;
                    }
                }

                return new Integer(result);
            }

            throw new FSException("Failed to process ANY - " + alias + " Reason: Variable is not Category or Set");
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to process ANY - " + alias + " Reason: " + ex.getMessage());
        }
    }

    /**
     * SCRIPT FUNCTION var.answered([int]) or var["name"].answered([int])
     * Check if variable is answered and on path
     *
     * @param alias The alias of the var
     * @param params  - Empty parameter or Integer index
     * @return 1 - valid or 0 - otherwise
     */
    public Object functionVarAnswered(String alias, Vector params) throws FSException
    {
        // An empty argument list uses the engine's current index; a single Integer argument
        // chooses the index.
        if (params.isEmpty() == true)
            {
            int index = m_clientContext.getClientEngine().getVarIndex();
            try
            {
                // Get the variable object from the database
                Variable var = lookupVariable(alias, index);
                // Answered means on path and missing code 0.
                return (!var.getOffpath() && var.getMissing() == 0) ? new Integer(1) : new Integer(0);
            }
            catch (Exception ex)
            {
                throw new FSException("Failed to process ANSWERED - " + alias + " Reason: " + ex.getMessage());
            }
        }
        else
        {
            if (checkParams(params, new Class[]{Integer.class}) == false)
            {
                throw new FSException("ANSWERED accepts empty parameter");
            }

            int index = ((Integer)params.elementAt(0)).intValue();
            try
            {
                // Get the variable object from the database
                Variable var = lookupVariable(alias, index);
                return (!var.getOffpath() && var.getMissing() == 0) ? new Integer(1) : new Integer(0);
            }
            catch (Exception ex)
            {
                throw new FSException("Failed to process ANSWERED - " + alias + " Reason: " + ex.getMessage());
            }
        }
    }

    /**
     * SCRIPT FUNCTION var.URL(String) or var["name"].URL(String)
     * <p>Specify what URL to open and navigate
     *
     * @param alias The alias of the form
     * @param params String parameter to provide the URL
     * @return null
     */
    public Object functionVarURL(String alias, Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{String.class}) == false)
        {
            throw new FSException("URL accepts string parameter");
        }

        try
        {
            SODAForm currentForm = m_clientContext.getClientEngine().getCurrentForm();
            if (currentForm != null)
            {
                // Form type 1 is the browser view; the URL can only be set on one.
                if (currentForm.getFormDef().getFormType() != 1)
                {
                    throw new FSException("URL avaliable only for Browser View");
                }

                // If the alias does not match the current form, nothing is changed and no error is
                // raised.
                if (currentForm.getFormDef().getAlias().equalsIgnoreCase(alias))
                {
                    currentForm.setWebViewURL((String)params.elementAt(0));
                }
            }
        }
        catch (Exception ex)
        {
            throw new FSException("Failed to process URL - " + alias + " Reason: " + ex.getMessage());
        }

        return null;
    }

    /**
     * SCRIPT FUNCTION searchresource(String, int or String, String)
     *
     * <p>Searches a resouce project text file and filters based on the
     * provide filter.
     *
     * For example:
     *     // AlternateMedia.txt
     *     Server Status        Website URL
     *     True                 http://www.google.com
     *     False                http://www.google.com
     *
     *     // Columns start from 0
     *     url = searchresource("AlternateMedia.txt", 1, "STATUS");
     *
     * @param params The project file name, the result column (starting at 0)
     *   or a result script, and a filter script which returns 1 to stop
     *   searching or 0 to keep searching
     * @return The value at the specified column in the first matching line (otherwise an empty String)
     */
    public Object functionSearchProjectResource(Vector params) throws FSException
    {
        String fileName;
        Integer resultCol = null;
        String resultScript = null;
        String filterScript;

        if (checkParams(params, new Class[]{String.class, Integer.class, String.class}) == true)
        {
            fileName = (String)params.elementAt(0);
            resultCol = (Integer)params.elementAt(1);
            filterScript = (String)params.elementAt(2);
        }
        else
        if (checkParams(params, new Class[]{String.class, String.class, String.class}) == true)
        {
            fileName = (String)params.elementAt(0);
            resultScript = (String)params.elementAt(1);
            filterScript = (String)params.elementAt(2);
        }
        else
        {
            throw new FSException("SEARCHRESOURCE accepts a String url");
        }

        try
        {
            // Get the ProjectFile resource object and open a Reader for the character buffer
            ProjectFile projectFile = m_clientContext.getClientEngine().getProjectUI().findProjectFile(fileName);
            if (projectFile == null)
            {
                throw new FSException("Project file " + fileName + " not found.");
            }

            // Open the input stream to the file's input stream and use this to create the
            // BufferedReader stream.
            ClientDataSource dataSource = m_clientContext.getClientDataSource();
            ClientFileConnection file = dataSource.openProjectFile(projectFile, false);
            java.io.BufferedReader reader = new java.io.BufferedReader(new InputStreamReader(file.openInputStream(), "UTF-8"));
            try
            {
                Filter filter = new Filter();
                Hashtable colNames = new Hashtable();
                String line;
                int i;

                int lineNum = 0;
                while ((line = reader.readLine()) != null)
                {
                    // Skip blank lines
                    if (line.length() == 0)
                    {
                        continue;
                    }

                    String[] values;
                    // ClientUtils.split is used here instead of String.split as in
                    // loadprojectfile.
                    values = ClientUtils.split(line, '\t');

                    // lineNum counts only non-blank lines, so the first non-blank line is taken as
                    // the header.
                    if (lineNum == 0)
                    {
                        for (i = 0; i < values.length; i++)
                        {
                            String colname = values[i];

                            if (colname.charAt(0) == '\uFEFF')
                            {
                                colname = colname.substring(1);
                            }

                            // Map each column header name to its index so that the
                            // script can access the column by its header.
                            // Convert name to uppercase for consistency
                            colNames.put(colname.toUpperCase(), new Integer(i));
                        }
                    }
                    else
                    {
                        if (filter.runFilter(filterScript, colNames, values) == true)
                        {
                            // A column number returns the raw text of that field; a result script
                            // can compute a value from the row's columns.
                            if (resultScript == null)
                            {
                                return values[resultCol.intValue()];
                            }
                            return filter.runScript(resultScript);
                        }
                    }

                    lineNum++;
                }

                // If you get here, without a value being returned, then no matching row
                // were found, so returned a zero length string
                return "";
            }
            finally
            {
                reader.close();
                file.close();
            }
        }
        catch (Exception e)
        {
            throw new FSException("Failed to load resource " + fileName);
        }
    }

    /**
     * SCRIPT FUNCTION downloadresource(String fileName, String url)
     *
     * <p>Downloads a resource from an external URL and stores it as the given
     * project file.
     *
     * For example:
     *     int status = downloadresource("myfile.txt", "https://files.example/path/myfile.txt");
     *
     * @param params The project file name and the URL of the file to be downloaded
     * @return 0 - Failed to download 1 - Suceed
     * @throws FSException If incorrect parameters were specified
     */
    protected Object functionDownloadProjectResource(Vector params) throws FSException
    {
        if (checkParams(params, new Class[]{String.class, String.class}) == false)
        {
            throw new FSException("DOWNLOADRESOURCE accepts a String url");
        }

        String fileName = (String)params.elementAt(0);
        String url = (String)params.elementAt(1);

        try
        {
            // Get the File resource and download the contents
            ProjectFile projectFile = m_clientContext.getClientEngine().getProjectUI().findProjectFile(fileName);
            if (projectFile == null)
            {
                throw new FSException("Project file " + fileName + " not found");
            }

            ClientDataSource dataSource = m_clientContext.getClientDataSource();
            // The download goes to a temporary file first, so a failed download leaves the
            // existing project file untouched.
            ClientFileConnection tempFile = dataSource.createTempProjectFile(projectFile);

            try
            {
                OutputStream tempOut = tempFile.openOutputStream();
                try
                {
                    m_clientContext.getSyncManager().downloadResource(url, tempOut);
                }
                finally
                {
                    tempOut.close();
                }

                // Check if the file exist, then delete the file
                if (dataSource.hasProjectFile(projectFile))
                {
                    dataSource.deleteProjectFile(projectFile);
                }

                // Open the permanent project file so we can then copy the data
                ClientFileConnection file = dataSource.openProjectFile(projectFile, true);
                OutputStream out = file.openOutputStream();
                InputStream tempIn = tempFile.openInputStream();
                try
                {
                    // Ensure the input and output streams are closed as soon as possible
                    // so that we can delete the temporary file next.
                    GeneralUtils.copyStream(tempIn, out);
                }
                finally
                {
                    tempIn.close();
                    out.close();
                    file.close();
                }
            }
            finally
            {
                // Delete the temporary file
                tempFile.delete();
                tempFile.close();
            }

            return new Integer(1);
        }
        catch (Exception e)
        {
            SODALogger.logError("Failed to download resource from " + url, e);
        }

        return new Integer(0);
    }

    // STRING SCRIPT FUNCTIONS

    /**
     * SCRIPT FUNCTION strLength(str).
     *
     * Returns the length of a string.
     *
     * @param params A string
     * @return A length of the string
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrLength(Vector params) throws FSException
    {
        String str;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRLENGTH accepts a String as parameter");
        }
        
        str = (String)params.elementAt(0);
        
        return new Integer(str.length());
    }
    
    /**
     * SCRIPT FUNCTION strisint(str).
     *
     * Returns 1 if a string only contains digits otherwise 0.
     * 
     * Example: testint = strisint(var["a1"].asstring());
     *
     * @param params A string
     * @return 1 if a string only contains digits otherwise 0
     */
    public Object functionStrIsInt(Vector params) throws FSException
    {
        String value;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRISINT accepts a String as parameter");
        }
        
        int result = 0;
        value = (String)params.elementAt(0);
        // An empty string gives 0. Only ASCII digits count, so a sign or decimal point gives 0 as
        // well.
        if (value.length() != 0)
        {
            result = 1;
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if (c < '0' || c > '9')
                {
                    result = 0;
                    break;
                }
            }
        }
        
        return new Integer(result);
    }
    
    /**
     * SCRIPT FUNCTION strtrim(str).
     *
     * Returns a string containing the copy of the given string, without leading and trailng whitespace.
     * 
     * @param params A string
     * @return Copy of a string without heading or trailing whitespace
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrTrim(Vector params) throws FSException
    {
        String str;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRTRIM accepts a String as parameter");
        }
        
        str = (String)params.elementAt(0);
        
        return str.trim();
    }
    
    /**
     * SCRIPT FUNCTION strupper(str).
     *
     * Returns a string where all alphabetic characters are converted to uppercase. 
     * 
     * @param params A string
     * @return Copy of a string with all uppercase
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrUpper(Vector params) throws FSException
    {
        String str;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRUPPER accepts a String as parameter");
        }
        
        str = (String)params.elementAt(0);
        
        return str.toUpperCase();
    }
    
    /**
     * SCRIPT FUNCTION strlower(str).
     *
     * Returns a string where all alphabetic characters are converted to lowercase. 
     * 
     * @param params A string
     * @return Copy of a string with all lower case
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrLower(Vector params) throws FSException
    {
        String str;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_STRING) == false)
        {
            throw new FSException("STRLOWER accepts a String as parameter");
        }
        
        str = (String)params.elementAt(0);
        
        return str.toLowerCase();
    }
    
    /**
     * SCRIPT FUNCTION strleft(str, len).
     *
     * Returns the left part of a string from the begining of string to the length specified.
     * 
     * @param params A string and the number of characters to return
     * @return Substring of the original string
     */
    public Object functionStrLeft(Vector params) throws FSException
    {
        String str;
        int len;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_STR_LEFT_PARAMS) == false)
        {
            throw new FSException("STRLEFT requires (String, Len)");
        }
        
        str = (String)params.elementAt(0);
        len = ((Integer)params.elementAt(1)).intValue();
        
        // A length longer than the string returns the whole string; a negative length makes
        // substring throw.
        if (len <= str.length())
        {
        	str = str.substring(0, len);
        }
        
        return str;
    }
    
    /**
     * SCRIPT FUNCTION strright(str, len).
     *
     * Returns the right part of a string of the length specified.
     * 
     * @param params A string and the number of characters to return
     * @return Substring of the original string
     */
    public Object functionStrRight(Vector params) throws FSException
    {
        String str;
        int len;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_STR_RIGHT_PARAMS) == false)
        {
            throw new FSException("STRRIGHT requires (String, Len)");
        }
        
        str = (String)params.elementAt(0);
        len = ((Integer)params.elementAt(1)).intValue();
        
        if (len <= str.length())
        {
        	// For example, "abcdef" with length 2 gives "ef".
        	str = str.substring(str.length() - len);
        }
        
        return str;
    }
    
    /**
     * SCRIPT FUNCTION strmid(str, startindex, numberofchars).
     *
     * Returns a substring of a string
     * 
     * @param params A string, the starting index (Note: System index starts at 0
     *   but in scripting it starts one) and the length of the substring
     * @return Substring of the original string
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrMid(Vector params) throws FSException
    {
        String str;
        int start;
        int end;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_STR_MID_PARAMS) == false)
        {
            throw new FSException("STRMID requires (String, StartIndex, EndIndex)");
        }
        
        str = (String)params.elementAt(0);
        start = ((Integer)params.elementAt(1)).intValue();
        end = ((Integer)params.elementAt(2)).intValue();
        
        // The start is 1-based and the third argument is a length, not an end index. For example,
        // "abcdef", 2, 3 gives "bcd". Arguments outside the string return it unchanged.
        if (start >= 1 && end >= 0 && start + end - 1 <= str.length())
        {
        	str = str.substring(start - 1, (start + end - 1));
        }
        
        return str;
    }
    
    /**
     * SCRIPT FUNCTION strreplace(str, strtofind, strreplace).
     *
     * Returns a string replacing every occurrence of the string to find.
     * 
     * @param params The string to be modified, the matching criteria and the
     *   replacement string
     * @return Modifed string with replacements
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrReplace(Vector params) throws FSException
    {
        String str;
        String strFind;
        String strReplace;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_STR_REPLACE_PARAMS) == false)
        {
            throw new FSException("STRREPLACE requires (String, StrToFind, StrReplace)");
        }
        
        str = (String)params.elementAt(0);
        strFind = (String)params.elementAt(1);
        strReplace = (String)params.elementAt(2);
        
        return GeneralUtils.stringReplace(str, strFind, strReplace);
    }
    
    /**
     * SCRIPT FUNCTION strvalidate(str, str)
     *
     * Validates if input string matches regular expression.
     * 
     * @param params The complete String and a String containing the search pattern
     * @return 1 if there is any matching, Otherwise 0
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrValidate(Vector params) throws FSException
	{
        String str;
        String exp;
        RE re;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_STR_VALIDATE_PARAMS) == false)
        {
            throw new FSException("STRVALIDATE requires (String, RegularExpression)");
        }
        
        str = (String)params.elementAt(0);
        exp = (String)params.elementAt(1);
        // The pattern is compiled on every call. match succeeds if the pattern matches anywhere in
        // the string, not only the whole of it.
        re = new RE(exp);
        
        return (re.match(str)) ? new Integer(1) : new Integer(0);
    }
    
    /**
     * SCRIPT FUNCTION strin(str, strtofind).
     *
     * Returns the starting position (case insensitive, starting at 1) of another
     * string within a string
     * 
     * @param params A string and the string to find
     * @return An integer for the starting position of another string within a string or 0
     * @throws FSException Thrown if incorrect
     *  parameters were specifed.
     */
    public Object functionStrIn(Vector params) throws FSException
    {
        String str;
        String strFind;
        int index = 0;
        
        if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_STR_IN_PARAMS) == false)
        {
            throw new FSException("INSTR requires (String, StrToFind)");
        }
        
        str = (String)params.elementAt(0);
        strFind = (String)params.elementAt(1);
        // An empty string or empty search text gives 0 instead of position 1.
        if (GeneralUtils.isStringEmpty(str) == false && GeneralUtils.isStringEmpty(strFind) == false)
        {
        	// indexOf returns -1 when not found, so adding 1 gives 0 for no match and a 1-based
        	// position otherwise. For example, "Hello" and "LL" give 3.
        	index = str.toLowerCase().indexOf(strFind.toLowerCase()) + 1;
        }
        
        return new Integer(index);
    }

    /**
     * Checks to see if the parameter types in the given vector match the
     * given type format parameter.
     *
     * @param params A Vector of parameters
     * @param def A Class[] indicating the expected parameter types.
     */
    private static boolean checkParams(Vector params, Class[] def)
    {
        if (params.size() == def.length)
        {
            for (int i = 0; i < params.size(); i++)
            {
                if (params.elementAt(i).getClass() != def[i])
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

	/**
	 * SCRIPT FUNCTION btasmaconnect(timeout)
	 * <p>Connects to an ASMA
	 *
	 * <p> Parameters
	 * <ul>
	 * <li> timeout - The number of seconds to try and make a connection
	 * </ul>
	 * 
	 * @param params Recived function parameter
	 * @return 1 is there was a connection or 0 is not
	 * 
	 * @exception FSException If the parameters are incorrect
	 */
	public Object functionBTAsmaConnect(Vector params) throws FSException
	{
		AsmaReader reader = m_clientContext.getMultiMediaManager().getAsmaReader();
		// With no ASMA reader the functions return 0 without checking their arguments.
		if (reader == null)
		{
			return new Integer(0);
		}

		if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_BT_ASMA_CONNECT_PARAMS_TIMEOUT) == false)
		{
			throw new FSException("BTASMACONNECT requires (Int timeout) eg. 60");
		}

		Integer timeout = (Integer)params.elementAt(0);
		try
		{
			// The timeout is passed to reader.connect in seconds as given by the script.
			reader.connect(timeout.intValue());
		}
		catch (IOException ioe)
		{
			return new Integer(0);
		}

		return new Integer(1);
	}
	
	/**
	 * SCRIPT FUNCTION btasmaread(timeout)
	 * <p>Read input from the ASMA.
	 *
	 * <p> Parameters
	 * <ul>
	 * <li> timeout - The number of secondes to wait for an input
	 * </ul>
	 * 
	 * @param params Recived function parameter
	 * @return The read String (empty if reading failed), or 0 if there is no reader
	 * 
	 * @exception FSException If the parameters are incorrect
	 */
	public Object functionBTAsmaRead(Vector params) throws FSException
	{
		AsmaReader reader = m_clientContext.getMultiMediaManager().getAsmaReader();
		if (reader == null)
		{
			return new Integer(0);
		}

		if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_BT_ASMA_READ_PARAMS_TIMEOUT) == false)
		{
			throw new FSException("BTASMAREAD requires (Int timeout) eg. 60");
		}

		Integer timeout = (Integer)params.elementAt(0);
		String result = "";
		try
		{
			// A read error leaves the result as "", so callers cannot tell a failure from an empty
			// reading.
			result = reader.readTest(timeout.intValue());
		}
		catch (IOException ioe)
		{
			// Failed to read
		}

		return result;
	}

	/**
	 * SCRIPT FUNCTION btasmaclose()
	 * <p>Closes the connection to the ASMA
	 * 
	 * @param params Function parameter, expecting to be empty
	 * @return null, or 0 if there is no reader
	 * 
	 * @exception FSException If the parameters are incorrect
	 */
	public Object functionBTAsmaClose(Vector params) throws FSException
	{
		AsmaReader reader = m_clientContext.getMultiMediaManager().getAsmaReader();
		if (reader == null)
		{
			return new Integer(0);
		}

		if (checkParams(params, ScriptConstants.SCRIPT_FUNCTION_PARAM_NONE) == false)
		{
			throw new FSException("BTASMACLOSE does not take any parameters.");
		}

		try
		{
			reader.close();
		}
		catch (IOException ioe)
		{
			// Failed to close
		}

		return null;
	}

    /**
     * Looks up a variable by its alias and index.
     *
     * @param alias The variable alias
     * @param index The variable index (indexed variables versus normal variables)
     * @return The variable
     * @throws IOException If there was an error
     */
    private Variable lookupVariable(String alias, int index) throws IOException
    {
        Variable var;
        VariableDefinition varDef;

        // Get the variable object from the database
        varDef = m_clientContext.getClientEngine().getProjectVariables().getVariableDefinition(alias);
        var = m_clientContext.getClientEngine().getVariables().getVariable(varDef, index);

        return var;
    }

    /**
     * Private Filter class is used to filter out the tab-delimeted data files
     * using the SODA Script (expressions only).
     */
    private class Filter extends FScript
    {
        private Hashtable _columns;
        private String[] _values;

        public boolean runFilter(String script, Hashtable columns, String[] values) throws FSException
        {
            // An empty or null filter accepts every row.
            if ((script == null) || (script.length() == 0))
            {
                return true;
            }

            _columns = columns;
            _values = values;

            this.reset();
            this.addLines(script);

            Object result = runCode();
            // A Boolean result is used as it is. An Integer accepts the row only when it is above
            // zero, so 0 and negative values reject it. Any other result, including null, accepts
            // the row.
            if (result instanceof Boolean)
            {
                return ((Boolean)result).booleanValue();
            }
            else
            if (result instanceof Integer)
            {
                if (((Integer)result).intValue() <= 0)
                {
                    return false;
                }
            }

            return true;
        }

        public Object runScript(String script) throws FSException
        {
            this.reset();
            this.addLines(script);

            return runCode();
        }

        protected Object getVar(String name) throws FSException
		{
            return getVar(name, null);
        }

        protected Object getVar(String name, Object param) throws FSException
		{
            Integer col;

            // Column lookup applies only to plain names. An indexed access such as name[2] always
            // goes to the engine's own variables.
            if (param == null)
            {
                // Header names were stored in upper case, so the name is upper-cased here to make
                // column references case-insensitive.
                col = (Integer)_columns.get(name.toUpperCase());
                if (col != null)
                {
                    // A row with fewer fields than the header has nothing at this column index,
                    // and the array access throws.
                    return _values[col.intValue()];
                }
            }

            // Not found, so call outer ClientScriptEngine variable get function
            return ClientScriptEngine.this.getVar(name, param);
        }

        protected Object callFunction(String name, Vector params) throws FSException
		{
            // Functions go through the outer engine's callFunction, so filter scripts use the
            // same dispatch as any script call into the engine.
            return ClientScriptEngine.this.callFunction(name, params);
        }

        protected void setVar(String name, Object newValue) throws FSException
        {
            ClientScriptEngine.this.setVar(name, null, newValue);
        }

        protected void setVar(String name, Object param, Object newValue) throws FSException
        {
            ClientScriptEngine.this.setVar(name, param, newValue);
        }
    }

    /**
     * Reader with one character of look-ahead that can read lines terminated
     * by CR, LF or CR LF.
     */
    private class BufferedReader extends Reader
    {
        /**
         * Holds the one character of look-ahead: -2 means nothing has been read yet, -1 means the
         * underlying reader is exhausted, and any other value is the next character that read()
         * will return.
         */
        int _next = -2;
        private Reader _reader;

        public BufferedReader(Reader reader)
        {
            super(reader);
            _reader = reader;
        }

        public String readLine() throws IOException
        {
            StringBuffer line = new StringBuffer();
            int c;

            // Read the complete line of bytes up until thh terminating byte.
            // Note: CR (with optional LF) or EOF is used as the line terminator,
            // as well as a single LF without a CR.
            while ((c = read()) != -1)
            {
                if (c == '\r')
                {
                    // Check if the next character is a line feed, if it is, then
                    // read ahead and discard the next character (which should be
                    // the line feed).
                    if (_next == '\n')
                    {
                        read();
                    }
                    break;
                }
                else
                if (c == '\n')
                {
                    break;
                }
                else
                {
                    line.append((char)c);
                }
            }

            // A final line with no terminator is still returned; null comes back only once the
            // stream is exhausted and nothing was collected.
            if ((c == -1) && (line.length() == 0))
            {
                return null;
            }

            return line.toString();
        }

        public int read() throws IOException
        {
            int curr;

            // The first call has no look-ahead yet, so it reads the current character and, unless
            // the stream is already empty, primes _next with the character after it.
            if (_next == -2)
             {
                 // Read ahead, so read the fist character, if it
                 // is empty, then can abort the read.
                curr = _reader.read();
                if (curr == -1)
                {
                    curr = -1;
                }
                else
                {
                    // Read ahead another character (need to fake a stream)
                    _next = _reader.read();
                }
            }
            else
            if (_next == -1)
            {
                // Nothing else to read, end of stream
                curr = -1;
            }
            else
            {
                // Still characters to read in the string
                curr = _next;
                // Each call shifts the look-ahead forward by one, so _next always holds the
                // character after the one being returned.
                _next = _reader.read();
            }

            return curr;
        }

        public int read(char[] cbuf, int off, int len) throws IOException
        {
            int next;
            int read;

            read = 0;
            // The loop bound is (len - off), so the number of characters copied depends on both
            // len and off.
            while (read < (len - off))
            {
                next = this.read();
                if (next == -1)
                {
                    break;
                }
                cbuf[off + read] = (char)next;
                read++;
            }

            // No characters copied means end of stream, which Reader signals with -1.
            if (read == 0)
            {
                return -1;
            }

            return read + 1;
        }

        public void close() throws IOException
        {
            _reader.close();
        }
    }

    /**
     * Private class to represent a variable lookup cache key made of a
     * variable alias (case insensitive) and an index.
     */
    private class VarCacheKey
    {
        private String m_alias;
        private int m_index;

        public VarCacheKey(String alias, int index)
        {
            m_alias = alias.toLowerCase();
            m_index = index;
        }

        public int hashCode()
        {
            // XOR of the alias hash with the index keeps equal keys hashing equally, which is all
            // Hashtable needs. Different pairs may still collide.
            return m_alias.hashCode() ^ m_index;
        }

        public boolean equals(Object obj)
        {
            // instanceof already returns false for null, so the explicit null test adds nothing
            // but does no harm.
            if ( (obj != null) && (obj instanceof VarCacheKey) )
            {
                VarCacheKey other = (VarCacheKey)obj;
                if ((other.m_alias.equals(m_alias)) && (other.m_index == m_index))
                {
                    return true;
                }
            }

            return false;
        }

        public String getAlias()
        {
            return m_alias;
        }

        public int getIndex()
        {
            return m_index;
        }
    }
}
