/*
 * Fluent wrapper that creates a TextBoxItem up front, forwards each add call to the matching
 * setter and returns itself for chaining. build() then calls the item's own build and hands back
 * that item. For example
 * start(TextBoxItem.TYPE_NUMERIC).addMinNumeric(0).addMaxNumeric(100).addDecimals(2).build()
 * yields a built numeric box.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ui.CharacterValidator;

public class TextBoxItemBuilder
{
	private TextBoxItem m_item;
	
	/*
	 * TextBoxItemBuilder(int type)
	 * Constructor 
	 */
	public TextBoxItemBuilder(int type) 
	{		
		m_item = new TextBoxItem(type);
	}
	
	
	//--------------------------------------------------------------------//
	//---------------------------- Public Methods ------------------------//
	//--------------------------------------------------------------------//
	public static TextBoxItemBuilder start()
	{
		// With no argument the box is a TYPE_TEXT one.
		return new TextBoxItemBuilder(TextBoxItem.TYPE_TEXT);
	}
	
	public static TextBoxItemBuilder start(int type)
	{
		return new TextBoxItemBuilder(type);
	}
	
	
	public TextBoxItemBuilder addText(String value)
	{
		m_item.setText(value);
		return this;
	}
	
	public TextBoxItemBuilder addValidator(CharacterValidator validator)
	{
		m_item.setValidator(validator);
		return this;
	}
	
	public TextBoxItemBuilder addHint(String hint)
	{
		m_item.setHint(hint);
		return this;
	}
	
	public TextBoxItemBuilder addProperties(int props)
	{
		m_item.setProperties(props);
		return this;
	}
	
	public TextBoxItemBuilder addMaxCharacters(int max)
	{
		m_item.setMaxCharacters(max);
		return this;
	}
	
	public TextBoxItemBuilder addMinNumeric(double min)
	{
		m_item.setMinNumeric(min);
		return this;
	}
	
	public TextBoxItemBuilder addMaxNumeric(double max)
	{
		m_item.setMaxNumeric(max);
		return this;
	}
	
	public TextBoxItemBuilder addDecimals(int decimals)
	{
		m_item.setDecimals(decimals);
		return this;
	}
	
	
	/**
	 * Returns the same TextBoxItem each time; calling build again rebuilds its container and
	 * field.
	 */
	public TextBoxItem build()
	{
		m_item.build();
		return m_item;
	}
	
	
}
