/*
 * Holds one condition (a variable ID, an index, an operator code and a string operand) and
 * evaluates it against a Variable in match, which picks a comparison first by operator and then by
 * the variable's numeric type code. The operand string is parsed again on every call into the form
 * the type needs: an int, a double, an IsoDate date, a parsed set or a parsed rank. Conditions are
 * built through the constructors and setters, because the XmlSerializable methods always throw, so
 * a test cannot be read or written as XML.
 */
package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.XmlSerializable;

import java.io.IOException;
import java.util.Calendar;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class to perform a logical test on a Variable returning true or false
 */
public class VariableTest implements XmlSerializable
{
    /**
     * Comparison operator codes used by match; codes 100 and above test only the variable's
     * missing flag and ignore the operand.
     */
    public static final int OP_EQUAL 			= 1;
    public static final int OP_NOT_EQUAL 		= 2;
    public static final int OP_GREATER 			= 3;
    public static final int OP_LESS 			= 4;
    public static final int OP_ANSWERED 		= 100;
    public static final int OP_NOT_ANSWERED		= 101;
    
    private int variableID = 0;
    /**
     * Defaults to 1, and the three-argument constructor leaves it at that default.
     */
    private int variableIndex = 1;
    private int operator = OP_EQUAL;
    /**
     * Operand in text form, which must parse as the tested variable's type; for the numeric cases
     * Integer.parseInt or Double.parseDouble throws a NumberFormatException when it does not.
     */
    private String value;
    
    public VariableTest()
    {
    }
    
    public VariableTest(int variableID, int operator, String value)
    {
    	this.variableID = variableID;
    	this.operator = operator;
    	this.value = value;
    }
    
    public int getVariableID() 
    {
		return variableID;
	}

	public void setVariableID(int variableID) 
	{
		this.variableID = variableID;
	}
	
	public int getVariableIndex()
	{
		return variableIndex;
	}
		
	public void setVariableIndex(int variableIndex)
	{
		this.variableIndex = variableIndex;
	}	

	public int getOperator() 
	{
		return operator;
	}

	public void setOperator(int operator) 
	{
		this.operator = operator;
	}

	public String getValue() 
	{
		return value;
	}

	public void setValue(String value) 
	{
		this.value = value;
	}
	/**
	 * Test whether a supplied variable matches this tests conditions
	 * @param var The variable that should be tested
	 * @return True of the variable matches the condition
	 */
	public boolean match(Variable var)
	{
		// Variable types not handled by an operator fall through to the next operator
		switch (operator) 
		{
			case OP_EQUAL:
				switch (var.getType()) 
				{
					// Type 2 is compared by string length, so a string "abcd" with operand "4" is
					// equal, and with operand "3" it is greater.
					case 2: return (var.asString().length() == Integer.parseInt(value));
					case 1: return (var.asDouble() == Double.parseDouble(value));
					case 4: return (var.asInt() == Integer.parseInt(value));
					case 3: return (var.asDate().equals(IsoDate.stringToDate(value, 3)));
					case 5: return (var.asSetVariable().equals(SetVariable.parseSet(value)));
			 		case 6: return (var.asRankVariable().equals(RankVariable.parseRank(value)));
				}			
			case OP_NOT_EQUAL:
				switch (var.getType()) 
				{
					case 2: return (var.asString().length() != Integer.parseInt(value));
					case 1: return (var.asDouble() != Double.parseDouble(value));
					case 4: return (var.asInt() != Integer.parseInt(value));
					case 3: return !(var.asDate().equals(IsoDate.stringToDate(value, 3)));
					case 5: return !(var.asSetVariable().equals(SetVariable.parseSet(value)));
					case 6: return !(var.asRankVariable().equals(RankVariable.parseRank(value)));
				}			
			case OP_GREATER:
				switch (var.getType()) 
				{
					case 2: return (var.asString().length() > Integer.parseInt(value));
					case 1: return (var.asDouble() > Double.parseDouble(value));
					case 4: return (var.asInt() > Integer.parseInt(value));
					// Dates are compared through Calendar instances, so after is strict and an
					// identical date is neither greater nor less.
					case 3: 
					{
						Calendar cvalue = Calendar.getInstance();
						cvalue.setTime(IsoDate.stringToDate(value, 3));
						Calendar cvar = Calendar.getInstance();
						cvar.setTime(var.asDate());
						return cvar.after(cvalue);
					}
					// For sets and ranks, greater delegates to superset and superrank against the
					// parsed operand.
					case 5: return var.asSetVariable().superset(SetVariable.parseSet(value));
					case 6: return var.asRankVariable().superrank(RankVariable.parseRank(value));
				}			
			case OP_LESS:
				switch (var.getType()) 
				{
					case 2: return (var.asString().length() < Integer.parseInt(value));
					case 1: return (var.asDouble() < Double.parseDouble(value));
					case 4: return (var.asInt() < Integer.parseInt(value));
					case 3: 
					{
						Calendar cvalue = Calendar.getInstance();
						cvalue.setTime(IsoDate.stringToDate(value, 3));
						Calendar cvar = Calendar.getInstance();
						cvar.setTime(var.asDate());
						return cvar.before(cvalue);
					}
					// The less counterparts delegate to subset and subrank.
					case 5: return var.asSetVariable().subset(SetVariable.parseSet(value));
					case 6: return var.asRankVariable().subrank(RankVariable.parseRank(value));
				}			
			// Also reached by fall-through when a comparison operator meets a type code other than
			// 1 to 6, so such a comparison returns whether the variable is non-missing.
			case OP_ANSWERED:
				// Any non-missing variable is deemed to have been answered
				return (var.getMissing() == 0);
			case OP_NOT_ANSWERED:
				// Any missing variable is deemed to have not been answered				
				return (var.getMissing() != 0);
			// Unknown operator codes never match.
			default: 
				return false;
		}
	}
	
	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		throw new IOException("Not supported");
	}
	
	@Override
	public void serialize(XmlSerializer serializer) throws IOException
	{
		throw new IOException("Not supported");
	}
}
