/*
 * Builds the header of a categorical grid as two lines added to the given container. Each line
 * starts with a blank header cell and a gap cell. The first line ends with a row of item images,
 * and the second with a row of item labels. Both rows hold one cell per category item, in the
 * category's order, and share a style copy that carries the item count. An IOException is logged
 * and ends the build, leaving in the container whatever cells were added before it.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;
import java.util.Enumeration;

public class MicroGridHeader
{
	private SODAVar m_var;
	private ClientContext m_context;
	private Container m_headerImageRow;
	private Container m_headerTextRow;
	
	
	public MicroGridHeader(ClientContext context, SODAVar var) 
	{
		m_var = var;		
		m_context = context;		
	}

	
	public void append(MicroFormQuestion form, Container container)
	{
		Style tempHeaderStyle;
		
		try
		{									
			//Create a dummy for the blank row. 					
			StringItem dummyHeader1 = new StringItem(null, "", 0, StyleSheet.gridheaderitemStyle);			
			// Leading blank cell and gap for the image line.
			container.add(dummyHeader1);	

			//Add the gap dummy
			StringItem gapDummy1 = new StringItem(null, "", 0, StyleSheet.girdcolumngapStyle);			
			container.add(gapDummy1);	
			
			//Create a dummy and a gap for the label row
			StringItem dummyHeader2 = new StringItem(null, "", 0, StyleSheet.gridheaderitemStyle);							
			// Created now but added only after the image row, so they lead the text line.
			StringItem gapDummy2 = new StringItem(null, "", 0, StyleSheet.girdcolumngapStyle);
					
			m_headerImageRow = new Container(false, StyleSheet.exclusivegridchoicerowStyle);
			m_headerTextRow = new Container(false, StyleSheet.exclusivegridchoicerowStyle);
			
			Enumeration items = m_var.getCategory().getItems();		
			int index = 0;		
			while (items.hasMoreElements()) 
			{
				SODAItem item = (SODAItem)items.nextElement();
				
				Image image = null;
				
				// An image file id of 0 means no image, and the ImageItem is built with a null
				// image. Any failure while loading swaps in the error icon instead of stopping the
				// header.
				if (item.getCategoryItem().getImageFileID() != 0)
				{
					try
					{
						image = form.loadProjectImage(item.getCategoryItem().getImageFileID());
					}
					catch(Throwable e)
					{
						image = ImageUtils.loadIcon("icon_error_picture");
					}
				}
				
				ImageItem headerImage = new ImageItem("", image, 3, null, StyleSheet.gridheaderimageStyle);
				StringItem headerText = new StringItem(null, item.getLabel(), 0, StyleSheet.gridheadertextStyle);
				
				m_headerImageRow.add(headerImage);
				m_headerTextRow.add(headerText);
				index++;
			}
			
			
			//IMPORTANT. We should update the style in order to specify the number of options we are showing
			Style tempStyle = new Style(StyleSheet.exclusivegridchoicerowStyle);
			// One style copy is shared by both rows. For example, 4 items set attribute 4 to 4.
			tempStyle.addAttribute(4, new Integer(index));										
			m_headerImageRow.setStyle(tempStyle);
			m_headerTextRow.setStyle(tempStyle);								
			
			
			// With one or two items, both leading blank cells get a style copy with attribute 226
			// set to Dimension(40, true).
			if (index <= 2)
			{
				tempHeaderStyle = new Style(StyleSheet.gridheaderitemStyle);
				tempHeaderStyle.addAttribute(226, new Dimension(40, true));
							
				dummyHeader1.setStyle(tempHeaderStyle);
				dummyHeader2.setStyle(tempHeaderStyle);
			}
								
			
			// The image row goes in after the first blank and gap, so those cells come first on
			// the image line.
			container.add(m_headerImageRow);
			
			//Add to the gap and to the label row
			container.add(dummyHeader2);
			container.add(gapDummy2);
			container.add(m_headerTextRow);
		} 
		catch (IOException ex) 
		{
			SODALogger.logError("Failed to append grid header", ex);
		}
	}
	
}
