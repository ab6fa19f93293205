/*
 * Wraps a MicroNumGauge as the item's root, built either as an interactive slider or as a
 * non-interactive display of a value. For the interactive type the gauge style depends on whether
 * the display reports pointer motion events, and both its normal and focused styles get the slider
 * icon attribute. Commands, value access and the answered flag are passed straight to the gauge.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.ui.MicroNumGauge;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public class SingleSliderItem extends BaseItem {
    

	/*
	 * TYPE_INTERACTIVE, TYPE_NONINTERACTIVE
	 * Item types
	 */
	public static final int TYPE_INTERACTIVE = 0; 
	public static final int TYPE_NONINTERACTIVE = 1; 
	
	/*
	 * Main slider 
	 */
	private MicroNumGauge m_slider;

	/*
	 * SingleSliderItem(int type, int maxValue, int defaultValue)
	 * Constructor 
	 */
    public SingleSliderItem(int type, int maxValue, int defaultValue)
    {
    	// Starts the range at 0; for example (TYPE_INTERACTIVE, 10, 5) gives a gauge from 0 to 10
    	// set to 5.
    	this(type, 0, maxValue, defaultValue);
    }
	/*
	 * SingleSliderItem(int type, int minValue, int maxValue, int defaultValue)
	 * Constructor 
	 */
    public SingleSliderItem(int type, int minValue, int maxValue, int defaultValue)
    {
    	// type must be TYPE_INTERACTIVE or TYPE_NONINTERACTIVE; any other value leaves m_slider
    	// null, and every later method dereferences it.
    	if(type == TYPE_INTERACTIVE)
    	{
    		// 151: icon image attribute
    		if(Display.getInstance().hasPointerMotionEvents())
    		{
    			// A new Style is built from the sheet's slider style and the icon attribute is
    			// added to that new object, not to the StyleSheet field.
    			Style sliderStyle = new Style(StyleSheet.slideritemStyle);
	    		sliderStyle.addAttribute(151, ImageUtils.getIconURL("icon_slider_unselected"));
	    		m_slider = new MicroNumGauge(null, true, minValue, maxValue, defaultValue, sliderStyle);
	    		// The focused style gets the same icon URL as the normal one.
	    		m_slider.getFocusedStyle().addAttribute(151, ImageUtils.getIconURL("icon_slider_unselected"));
    		}
    		else
    		{
	    		Style sliderStyle = new Style(StyleSheet.slideritemnontouchStyle);
	    		sliderStyle.addAttribute(151, ImageUtils.getIconURL("icon_slider_unselected"));
	    		m_slider = new MicroNumGauge(null, true, minValue, maxValue, defaultValue, sliderStyle);
	    		m_slider.getFocusedStyle().addAttribute(151, ImageUtils.getIconURL("icon_slider_unselected"));
    		}
    		
    	}
    	else if(type == TYPE_NONINTERACTIVE)
    	{
    		// Passes false where the interactive branch passes true, and uses the sheet style
    		// unchanged with no icon attribute.
    		m_slider = new MicroNumGauge(null, false, minValue, maxValue, defaultValue, StyleSheet.slidernoninteractiveitemStyle);
    	}
    }
    //--------------------------------------------------------------------//
	//---------------------------- Public Methods ------------------------//
	//--------------------------------------------------------------------//
	
	/*
	 * addCommand(Command command, ItemCommandListener listener)
	 * Adds a command to the item
	 */
	public void addCommand(Command command, ItemCommandListener listener)
	{
		m_slider.setDefaultCommand(command);
		m_slider.setItemCommandListener(listener);
	}
	
	public MicroNumGauge getSlider()
	{
		return m_slider;
	}
	
	public int getValue()
	{
		return m_slider.getValue();
	}
	
	public void setValue(int value)
	{
		m_slider.setValue(value);
	}
	
	
	//--------------------------------------------------------------------//
	//------------------- Inherited from  BaseItem ----------------------//
	//--------------------------------------------------------------------//
	
	/*
	 * getRoot()
	 * Override base class method 
	 */
    public Item getRoot()
    {
    	return m_slider;
    }
    
    public void setUserAnswered(boolean answered)
    {
    	m_slider.setUserAnswered(answered);
    }
   
  
}
