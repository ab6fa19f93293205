package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ui.MicroRichTextParser;

import de.belrovo.polish.android.lcdui.Font;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * RichTextLabelItem accepts a string of rich text and parses it, building
 * a Container of StringItem objects according to the rich text.  Supported
 * tags are bold, italic and underline.
 *
 */
public class RichTextLabelItem extends BaseItem {

	//Privates
	private Vector m_parsedRichTextItemList;  //List of rich text parts
	private Container m_container;
	
	/**
	 * Constructor that accepts a rich string.
	 * 
	 * @param richString	String of rich text.
	 */
	public RichTextLabelItem(String richString) {
	
		//Parse string
		m_parsedRichTextItemList = MicroRichTextParser.getParser().parse(richString);

		//Build the stringitems
		buildItem();
		
	}
	
	
	/**
	 * Go through elements parsed and create string items with proper styles.
	 */
	private void buildItem() {

		//Create container
		m_container = new Container(false, StyleSheet.richtextcontainerStyle);
		
		//Go through each rich text item parsed and build accordingly
		Enumeration iter = m_parsedRichTextItemList.elements();
		while (iter.hasMoreElements()) {

			//Get the rich text item to process
			MicroRichTextParser.RichTextItem item = (MicroRichTextParser.RichTextItem)iter.nextElement();

			//Create the display
			StringItem newTextElement;
			// A part whose whole content is a newline becomes a line break item instead of text.
			if (item.getContent().equalsIgnoreCase("\n"))  //Line break
				newTextElement = StringItem.getRichTextLineBreaker();
			else  //String item
				newTextElement = new StringItem(null, item.getContent(), buildStyle(item.getTags()));

			//Add the new string item to the container
			m_container.add(newTextElement);

		}

	}
	
	
	/**
	 * Returns the main container that holds the text.
	 */	
	public Item getRoot() {
		
		return m_container;
		
	}
	
	
	/**
	 * Creates a style that would represent the tags applicable to the text.
	 */
	private Style buildStyle(Vector tags) {
		
		//Go through each single tag in vector to construct the style
		Enumeration iter = tags.elements();
		
		//Initialize a default style
		Style newStyle = new Style(StyleSheet.singlestringitemcontentStyle);
		
		//Prepare font setting
		int fontStyle = 0;
		while (iter.hasMoreElements()) {
			
			String newTag = (String)iter.nextElement();
			
			// Tags combine with bitwise OR, so nested bold and italic give both; unknown tags are
			// skipped.
			if (newTag.equalsIgnoreCase(MicroRichTextParser.TAG_KEY_BOLD))
				fontStyle |= Font.STYLE_BOLD;
			else if (newTag.equalsIgnoreCase(MicroRichTextParser.TAG_KEY_ITALIC))
				fontStyle |= Font.STYLE_ITALIC;
			else if (newTag.equalsIgnoreCase(MicroRichTextParser.TAG_KEY_UNDERLINE))
				fontStyle |= Font.STYLE_UNDERLINED;
				
		}

		//Apply the font style
		newStyle.addAttribute(-14, new Integer(fontStyle));
				
		// Each part gets a new Style copied from the default, so setting the font here does not
		// change the shared style.
		return newStyle;
		
	}

}
