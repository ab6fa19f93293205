/*
 * Collects text-box settings through setters and creates the visible widgets only when build()
 * runs, so getRoot and getTextField return null until then. build() makes a root Container, adds a
 * fixed spacer and then a MicroTextField set up either as a text field or as a numeric one. Text
 * set before build is stored and handed to the field; after build, setText and getText also go
 * through the field.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ui.CharacterValidator;
import com.jaltalor.soda.client.micro.ui.MicroTextField;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.StyleSheet;

public class TextBoxItem extends BaseItem implements Buildable
{
	/*
	 * TYPE_TEXT, TYPE_NUMERIC
	 * Item types
	 */
	public static final int TYPE_TEXT = 0; 
	public static final int TYPE_NUMERIC = 1; 
	
	/*
	 * Item properties
	 */
	public static final int PROPERTY_DEFAULT = 0;
	public static final int PROPERTY_PASSWORD = 1;
	public static final int PROPERTY_MULTILINE = 2;
	public static final int PROPERTY_URL = 4;
	/**
	 * Each property is a separate bit, so several can be combined with |.
	 */
	public static final int PROPERTY_NEWLINE = 8;
	
	
	/*
	 * Root container 
	 */
	private Container m_rootContainer;
	
	/**
	 * Used only for TYPE_TEXT fields; stays 1000 unless setMaxCharacters changes it.
	 */
	private int m_maxCharacters = 1000;
	
	/*
	 * Main text field 
	 */
	private MicroTextField m_textField;
	
	/*
	 * Initial value 
	 */
	private String m_text;
	
	/*
	 * Character Validator
	 */
	private CharacterValidator m_validator;
	
	/*
	 * Hint 
	 */
	private String m_hint;
	
	/*
	 * Properties
	 */
	private boolean m_hasPasswordProp = false;
	private boolean m_hasURLProp = false;
	private boolean m_hasMultiLineProp = false;
	private boolean m_hasHint = false;
	private boolean m_hasNewLine = false;
	
	private int m_type;

	/**
	 * These three numeric settings are used only when build() creates a TYPE_NUMERIC field.
	 */
	private double m_minNumeric = 0;

	private double m_maxNumeric = 0;

	private int m_decimals = 0;
	
	
	/*
	 * TextBoxItem(int type)
	 * Constructor 
	 */
	public TextBoxItem(int type)
	{
		super();
		m_type = type;
	}
	
	/*
	 * TextBoxItem()
	 * Constructor 
	 */
	public TextBoxItem()
	{
		this(TYPE_TEXT);
	}
	
	
	
	
	public void setMinNumeric(double value)
	{
		m_minNumeric = value;
	}
	
	

	public void setMaxNumeric(double value)
	{
		m_maxNumeric = value;
	}
	
	public void setDecimals(int value)
	{
		m_decimals = value;
	}
	
	/*
	 * setProperties(int properties)
	 * Sets properties for the item
	 */
	public void setProperties(int properties)
	{
		// Each bit is tested on its own and only ever switches its flag on; for example 9
		// (PROPERTY_PASSWORD | PROPERTY_NEWLINE) sets password and newline, and a later call with
		// 0 clears nothing.
		if((properties & PROPERTY_PASSWORD) == PROPERTY_PASSWORD)
		{
			m_hasPasswordProp =  true;
		}
		
		if((properties & PROPERTY_MULTILINE) == PROPERTY_MULTILINE)
		{
			m_hasMultiLineProp =  true;
		}
		
		if((properties & PROPERTY_URL) == PROPERTY_URL)
		{
			m_hasURLProp =  true;
		}
		
		if((properties & PROPERTY_NEWLINE) == PROPERTY_NEWLINE)
		{
			m_hasNewLine = true;
		}
	}
	
	/*
	 * setHint(String hint)
	 * Sets hint label
	 */
	public void setHint(String hint)
	{
		m_hint = hint;
		
		// A null hint leaves m_hasHint as it was, so once true it stays true.
		if(m_hint != null)
			m_hasHint =  true;
		
	}
	
	
	/*
	 * setText(String value)
	 * Sets text to be displayed
	 */
	public void setText(String value)
	{
		
		// m_text is updated in both branches so a later build() still starts from the latest value
		// set here.
		if(m_textField != null)
		{
			m_text = value;
			m_textField.setString(value);
		}
		else
			m_text = value;
	}
	
	
	public void setValidator(CharacterValidator validator)
	{
		m_validator = validator;
	}
	
	public MicroTextField getTextField()
	{
		return m_textField;
	}
	
	public String getText()
	{
		// After build the value comes from the field rather than from m_text.
		if(m_textField != null)
			return m_textField.getString();
		else
			return m_text;
	}
	
	/*
	 * setMaxCharacters(int wordCount)
	 * Sets max number of characters
	 */
	public void setMaxCharacters(int wordCount)
	{
		m_maxCharacters = wordCount;
	}
	
    public Item getRoot()
    {
    	return m_rootContainer;
    }
    
    public void build()
    {
		if(m_hasMultiLineProp)
    		m_rootContainer = new Container(false, StyleSheet.textboxitemrootcontainerandroidStyle);
		else
			m_rootContainer = new Container(false, StyleSheet.textboxitemrootcontainerStyle);

		// Fixed-height spacer placed before the text field
		m_rootContainer.add(new Spacer(0,45));

    	
	    if(m_type == TYPE_TEXT)
	    {
	    	m_textField = new MicroTextField(m_hint, m_text, m_maxCharacters, m_validator, m_hasPasswordProp, m_hasHint, StyleSheet.textboxitemStyle);
	    	m_textField.setProperties(m_hasPasswordProp, m_hasURLProp, m_hasMultiLineProp, m_hasNewLine);
	    }
	    else if(m_type == TYPE_NUMERIC)
	    {
	    	// The numeric constructor gets an empty string instead of null when no text was set;
	    	// hint, validator, length limit and text properties are not passed on this path.
	    	if(m_text == null)
	    		m_text = "";
	    	
	    	m_textField = new MicroTextField("", m_text, m_minNumeric, m_maxNumeric, m_decimals, StyleSheet.textboxitemStyle);
	    }
	    
	    m_rootContainer.add(m_textField);
    }
   
}
