package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.XmlSerializable;
import com.jaltalor.soda.common.response.VariableTest;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds an int value and its variable tests; both XML methods do nothing, so XML never carries
 * this filter.
 */
public class ItemExFilter
implements XmlSerializable
{
	// fields
	/**
	 * The value of this filter
	 */
	private int						m_value;
	/**
	 * The tests for this filter
	 */
	private Vector					m_tests;
	
	/**
	 * Class Constructor
	 */
	public ItemExFilter() {
		m_value = 0;
		// Tests are kept in insertion order; removeTest removes only the first equal element.
		m_tests = new Vector(); 
	}
	
	/**
	 * Get the value for this filter
	 * @return the value
	 */
	public int getValue() { return m_value; }
	/**
	 * Set the value for this filter
	 * @param value the value to set
	 */
	public void setValue(int value) { m_value = value; }
	
	/**
	 * Add a variable test for this value
	 * @param test the test to add
	 */
	public void addTest(VariableTest test){ m_tests.addElement(test); }
	/**
	 * Remove a variable test for this value
	 * @param test the test to remove
	 */
	public void removeTest(VariableTest test){ m_tests.removeElement(test); }
	/**
	 * Get the variable test for this filter
	 * @return the variable tests
	 */
	public Enumeration getTests() { return m_tests.elements(); }
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser)
			throws XmlPullParserException, IOException
	{
		// not parsed from XML
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	public void serialize(XmlSerializer serializer) throws IOException
	{
		// not serialized to XML
	}
}
