/*
 * Defines the storage operations a concrete variable collection must supply, and builds on them
 * XML and binary reading and writing of the whole collection, plus a lookup that never returns
 * null. Reading, from XML VAR elements or from a count-prefixed binary stream, creates each
 * Variable and hands it to appendVariable without clearing what is already held, so callers
 * wanting a fresh load should call removeVariables first. Writing walks getVariables, and the
 * binary form also depends on getNumVariables matching the number of elements that enumeration
 * yields.
 */
package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;
import com.jaltalor.soda.common.project.VariableDefinition;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract class for Variable collections. Applications must extend
 * this class since the variable storage is client/server specific.
 *
 */
public abstract class Variables implements XmlSerializable, BinarySerializable
{
    public static final String RESPONSE_VARIABLES="VARIABLES";
    /**
     * Written by serialize as the ver attribute of the root element; parse does not check it.
     */
    public static final int RESPONSE_VARIABLES_VERSION=2;
    public static final String RESPONSE_VARIABLES_SCHEMA_VERSION="ver";
    
	/**
	 * Append a variable to the current list of variables
	 * @param var The new variable
	 * @throws IOException
	 */
    abstract public void appendVariable(Variable var) throws IOException;
    /**
     * Find variable with the specified variable ID and index
     * @param VID The ID of the variable
     * @param VIndex The index of the variable
     * @return The variable, or null if not found
     * @throws IOException
     */
    abstract public Variable findVariable(int VID, int VIndex) throws IOException;
    /**
     * Replace (or append) newVar to the current list of variables
     * @param newVar The new variable
     * @throws IOException
     */ 
    abstract public void setVariable(Variable newVar) throws IOException;
	/**
	 * Remove an existing variable from the current list of variables
	 * @param VID The VID of Variable to remove
	 * @param index The index of the Variable at this VID to remove
	 * @throws IOException
	 */
    abstract public void removeVariable(int VID, int index) throws IOException;
    /**
     * Remove all variables
     * @throws IOException
     */
    abstract public void removeVariables() throws IOException;
    /**
     * Return the number of variables.
     * @return The number of variables
     * @throws IOException
     */
    abstract public int getNumVariables() throws IOException;
	/**
	 * Return a variable of the specified variable definition and index. This is
	 * a wrapper around findVariable.
     * @param vardef The definition of the variable
     * @param index The index of the variable
     * @return variable The variable which should be returned
	 */
	public Variable getVariable(VariableDefinition vardef, int index) throws IOException
	{
		// A variable that is not found yields a placeholder rather than null, so callers can read
		// its type and missing state without a null check; changes made to the placeholder are not
		// stored unless it is passed to setVariable or appendVariable.
		Variable var = findVariable(vardef.getVariableID(), index);
		if (var != null)
		{
			return var;
		}
		else
		{
			// Create a new variable (but do not add to variable list). 
			// Just needed so we have something to return. Note this new 
			// should have missing set to not asked.
			var = new Variable();
			var.setVariableID(vardef.getVariableID());
			var.setType(vardef.getType());
			var.setIndex(index);
			var.setMissing(-1);
			return var;
		}
	}
	
    /**
     * Get an enumeration of all variables
     * @return Enumeration containing all variables
     * @throws IOException
     */
    abstract public Enumeration getVariables() throws IOException;
    
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Parsing may start either at the document start or already positioned on the VARIABLES
		// start tag; the header flag also decides whether END_DOCUMENT is required afterwards.
		boolean xmlHeader = (parser.getEventType() == XmlPullParser.START_DOCUMENT);
		
		// Skip xml header if present
		if (xmlHeader)
		{
			parser.require(XmlPullParser.START_DOCUMENT, null, null);
			parser.next();
		}
		
		parser.require(XmlPullParser.START_TAG, null, RESPONSE_VARIABLES);
		
		// nextTag skips whitespace and stops at the next tag, so the loop ends at the first end
		// tag, which must be the closing VARIABLES tag; elements other than VAR, matched
		// case-insensitively, are skipped whole.
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (parser.getName().equalsIgnoreCase("VAR"))
			{
				Variable var = new Variable();
				var.parse(parser);
				appendVariable(var);
			}
			else
			{
				GeneralUtils.parserSkipTag(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, RESPONSE_VARIABLES);
		if (xmlHeader)
		{
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		}
	}
	
	public void serialize(XmlSerializer serializer) throws IOException
	{
		serializer.startTag(null, RESPONSE_VARIABLES);
		serializer.attribute(null, RESPONSE_VARIABLES_SCHEMA_VERSION, String.valueOf(RESPONSE_VARIABLES_VERSION));
		Enumeration vars = getVariables();
		while (vars.hasMoreElements())
		{
			Variable var = (Variable)vars.nextElement();
			var.serialize(serializer);
		}
		serializer.endTag(null, RESPONSE_VARIABLES);
	}
	
	public void serialize(DataOutput out, int version) throws IOException
	{
		// Write variable count
		int size = getNumVariables();
		// The count is written before the elements so deserialize can loop exactly that many
		// times; if the count disagrees with the enumeration, the reader goes out of step with the
		// stream.
		out.writeInt(size);
		Enumeration vars = getVariables();
		while (vars.hasMoreElements())
		{
			Variable var = (Variable)vars.nextElement();
			var.serialize(out, version);
		}
	}
	
	public void deserialize(DataInput in) throws IOException
	{
		// First read variable count
		int size = in.readInt();
		for (int i = 0; i < size; i++)
		{
			Variable var = new Variable();
			var.deserialize(in);
			appendVariable(var);
		}
	}	
}
