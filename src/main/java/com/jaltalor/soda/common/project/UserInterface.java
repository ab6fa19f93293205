/*
 * Abstract base for a project's user-interface component; it fixes the XML and binary layouts of
 * its languages, form groups and resource files, while subclasses supply the storage through the
 * abstract accessors and the newFormGroup factory. parse and deserialize hand each decoded child
 * to addLanguage, appendFormGroup or addProjectFile, and both serialize methods read the children
 * back through getLanguages, getFormGroups, getProjectFiles and the count methods. The XML form is
 * a whole document rooted at USERINTERFACE. The binary form is a series of count-prefixed lists.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class UserInterface implements XmlSerializable, ProjectComponent, BinarySerializable
{
	public static final String USER_INTERFACE = "USERINTERFACE";
	public static final String USER_INTERFACE_LANGUAGES = "LANGUAGES";
	public static final String USER_INTERFACE_RESOURCES = "RESOURCES";
	
	// Form group
	public static final int DISPLAY_ORDER_NORMAL			= 0;
	public static final int DISPLAY_ORDER_RANDOM			= 1;
	public static final int DISPLAY_ORDER_ROTATE			= 2;
	public static final int DISPLAY_ORDER_SORT				= 3;
	public static final int DISPLAY_ORDER_LOOKUP_STARTS_WITH	= 4;
	public static final int DISPLAY_ORDER_LOOKUP_CONTAINS	= 5;
	public static final int DISPLAY_ORDER_DEFAULT			= DISPLAY_ORDER_NORMAL;
	
	// Form
	public static final int AUTO_RECORD_DEFAULT			= 0;
	public static final int AUTO_PLAY_DEFAULT			= 0;
	public static final int FILTER_INCLUDE				= 0;
	public static final int FILTER_EXCLUDE				= 1;
	public static final int FILTER_DEFAULT				= FILTER_INCLUDE;
	public static final int DISPLAY_COLUMNS_DEFAULT		= 1;
	
	// Question
	public static final int DISPLAY_STYLE_UNDEFINED		= 0;
	public static final int DISPLAY_STYLE_DATE			= 1;
	public static final int DISPLAY_STYLE_TIME			= 2;
	public static final int DISPLAY_STYLE_DATE_TIME		= 3;
	public static final int DISPLAY_STYLE_SQL			= 4;

	// Question dropdown list
	public static final int DISPLAY_STYLE_CAT_DEFAULT	= 5;	
	/**
	 * Style numbers overlap between groups: CAT_LIST and CAT_DEFAULT share 5, CAT_POPUP and
	 * DISPLAY_STYLE_SQL share 4, and NUMERIC_DEFAULT equals DISPLAY_STYLE_UNDEFINED at 0, so a
	 * style number alone does not say which group it belongs to.
	 */
	public static final int DISPLAY_STYLE_CAT_LIST 		= 5;	
	public static final int DISPLAY_STYLE_CAT_POPUP 	= 4;	
	public static final int DISPLAY_STYLE_CAT_SLIDER 	= 6;	
	public static final int DISPLAY_STYLE_CAT_GRID 		= 10;	

	// Question numeric
	public static final int DISPLAY_STYLE_NUMERIC_DEFAULT	= 0;
	public static final int DISPLAY_STYLE_NUMERIC_OPEN		= 7;
	public static final int DISPLAY_STYLE_NUMERIC_SLIDER	= 8;

	// Question text
	public static final int DISPLAY_STYLE_TEXT_BARCODE	= 9;

	// Question date
	public static final int DISPLAY_STYLE_DATE_DEFAULT	= DISPLAY_STYLE_DATE;

	// Default parameters
	public static final int NUMERIC_DECIMAL_DEFAULT		= 0;
	public static final String INPUT_MASK_DEFAULT		= "";
	/*
     * ProjectComponent
     */
    
	@Override
	public int getComponentType() {
		// This is a fixed code, so every subclass reports the same type unless it overrides this
		// method.
		return 3;
	}

	/**
	 * Expects a fresh parser at START_DOCUMENT and consumes the whole document, ending with a
	 * check for END_DOCUMENT.
	 */
	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Form groups are numbered by their position among FORMGROUP elements only, starting at 1:
		// with two of them, the first gets 1 and the second gets 2. Languages and resources do not
		// advance the count.
		int order = 1;
		
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		parser.next();
		
		parser.require(XmlPullParser.START_TAG,
				null,
				USER_INTERFACE);

		while (parser.nextTag()==XmlPullParser.START_TAG)
		{
			String tagName = parser.getName();
			if (tagName.equalsIgnoreCase("FORMGROUP"))
			{
				FormGroup formGroup = newFormGroup();
				formGroup.setOrder(order++);
				formGroup.parse(parser);
				appendFormGroup(formGroup);
			}
			else if (tagName.equalsIgnoreCase(USER_INTERFACE_LANGUAGES))
			{
				// Language.parse must leave the parser on each LANGUAGE end tag. When this loop
				// ends, the parser is on the LANGUAGES end tag, which the check at the bottom of
				// the outer loop then verifies.
				while (parser.nextTag()==XmlPullParser.START_TAG)
				{
					String languagesTagName = parser.getName();
					if (languagesTagName.equalsIgnoreCase("LANGUAGE"))
					{
						Language language = new Language();
						language.parse(parser);
						addLanguage(language);
					}
					else
					{
						GeneralUtils.parserSkipTag(parser);
					}
				}
			}
			else if (tagName.equalsIgnoreCase(USER_INTERFACE_RESOURCES))
			{
				// This works like the languages loop. ProjectFile.parse ends on each RESOURCE end
				// tag, and the loop ends on the RESOURCES end tag.
				while (parser.nextTag()==XmlPullParser.START_TAG)
				{
					String projectFileTagName = parser.getName();
					if (projectFileTagName.equalsIgnoreCase(ProjectFile.PROJECT_RESOURCE))
					{
						ProjectFile projectFile = new ProjectFile();
						projectFile.parse(parser);
						addProjectFile(projectFile);
					}
					else
					{
						GeneralUtils.parserSkipTag(parser);
					}
				}
			}
			else
			{
				GeneralUtils.parserSkipTag(parser);
			}
			
			// Every branch above must leave the parser on the end tag of the child named tagName,
			// or this check throws.
			parser.require(XmlPullParser.END_TAG, null, tagName);
		}
	
		parser.require(XmlPullParser.END_TAG,
				null,
				USER_INTERFACE);

		// Any content after the root element's end tag makes this check fail.
		parser.next();
		parser.require(XmlPullParser.END_DOCUMENT, null, null);
	}
	
	/**
	 * Writes a complete document: languages, then form groups directly under the root with no
	 * wrapper, then resources. An empty language or file list leaves out its wrapper element,
	 * which parse handles because those branches then simply never run. Form groups are written in
	 * getFormGroups order, and parse numbers them from that order when the document is read again.
	 */
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		serializer.startDocument(null, null);
		serializer.startTag(null, USER_INTERFACE);
		
		Enumeration languages = getLanguages();
		if (languages.hasMoreElements())
		{
			serializer.startTag(null, USER_INTERFACE_LANGUAGES);
			while (languages.hasMoreElements())
			{
				Language l = (Language)languages.nextElement();
				l.serialize(serializer);
			}
			serializer.endTag(null, USER_INTERFACE_LANGUAGES);
		}
		
		Enumeration formGroups = getFormGroups();
		if (formGroups.hasMoreElements())
		{
			while (formGroups.hasMoreElements())
			{
				FormGroup fg = (FormGroup)formGroups.nextElement();
				fg.serialize(serializer);
			}
		}
		
		Enumeration projectFiles = getProjectFiles();
		if (projectFiles.hasMoreElements())
		{
			serializer.startTag(null, USER_INTERFACE_RESOURCES);
			while (projectFiles.hasMoreElements())
			{
				ProjectFile p = (ProjectFile)projectFiles.nextElement();
				p.serialize(serializer);
			}
			serializer.endTag(null, USER_INTERFACE_RESOURCES);
		}
		
		serializer.endTag(null, USER_INTERFACE);
		serializer.endDocument();
	}

	/**
	 * Binary layout: an int count and that many languages, an int count and that many form groups,
	 * and, only when version is at least 2, an int count and that many project files. Each count
	 * must equal the number of elements the matching enumeration returns, or a reader's loops fall
	 * out of step with the stream.
	 */
	@Override
	public void serialize(DataOutput out, int version) throws IOException
	{
        out.writeInt(getLanguageCount());
        Enumeration languages = getLanguages();
        while (languages.hasMoreElements())
        {
        	Language l = (Language)languages.nextElement();
        	l.serialize(out, version);
        }
        
        out.writeInt(getFormGroupCount());
		Enumeration formGroups = getFormGroups();
		while (formGroups.hasMoreElements())
		{
			FormGroup formGroup = (FormGroup)formGroups.nextElement();
			formGroup.serialize(out, version);
		}
		
        if (version>=2)
        {
	        out.writeInt(getProjectFileCount());
			Enumeration projectFiles = getProjectFiles();
	        while (projectFiles.hasMoreElements())
	        {
	        	ProjectFile f = (ProjectFile)projectFiles.nextElement();
	        	f.serialize(out, version);
	        }
        }
	}

	/**
	 * Reads all three count-prefixed lists whatever version was used to write them. A count of
	 * zero or less makes its loop read nothing. Unlike parse, this method never calls setOrder on
	 * the form groups.
	 */
	@Override
	public void deserialize(DataInput in) throws IOException
	{
        int size = in.readInt();
        for (int i=0; i<size; i++)
        {
        	Language l = new Language();
        	l.deserialize(in);
        	addLanguage(l);
        }
        
        size = in.readInt();
        for (int i=0; i<size; i++)
        {
        	FormGroup fg = newFormGroup();
        	fg.deserialize(in);
        	appendFormGroup(fg);
        }
        
        size = in.readInt();
        for (int i=0; i<size; i++)
        {
        	ProjectFile f = new ProjectFile();
        	f.deserialize(in);
        	addProjectFile(f);
        }
	}
	
	/**
	 * Language storage: parse and deserialize call addLanguage, and both serialize methods call
	 * getLanguages and getLanguageCount. The enumeration must return Language objects, because
	 * serialize casts each element.
	 */
	public abstract int getLanguageCount() throws IOException;

	public abstract Language getDefaultLanguage() throws IOException;
	
	public abstract void deleteLanguages() throws IOException;
	
	public abstract void deleteLanguage(Language language) throws IOException;
	
	public abstract void setDefaultLanguage(Language language) throws IOException;

	public abstract Enumeration getLanguages() throws IOException;
	
	public abstract void addLanguage(Language language) throws IOException;
	

	
	/**
	 * Form-group storage. newFormGroup is the factory that both parse and deserialize use, so a
	 * subclass chooses the concrete FormGroup type. getFormGroups must return FormGroup objects,
	 * because serialize casts each element.
	 */
	public abstract int getFormGroupCount() throws IOException;
	
	public abstract FormGroup getFormGroup(int formGroupID) throws IOException;
	
	public abstract boolean hasFormGroup(int formGroup) throws IOException;

	public abstract boolean hasFormGroup(String formGroup) throws IOException;

	public abstract FormGroup findFormGroup(String formGroup) throws IOException;

	public abstract FormGroup findFormGroup(int formGroup) throws IOException;
	
	public abstract FormDef findForm(int form) throws IOException;

	public abstract FormDef findForm(String formName) throws IOException;

	public abstract FormGroup getFormGroupByAlias(String alias) throws IOException;
	
	public abstract FormGroup getFormGroupByOrder(int order) throws IOException;
	
	public abstract void removeFormGroup(FormGroup formGroup) throws IOException;
	
	public abstract void setFormGroup(FormGroup formGroup) throws IOException;
	
	public abstract void appendFormGroup(FormGroup formGroup) throws IOException;

	public abstract FormGroup newFormGroup();

	public abstract Enumeration getFormGroups() throws IOException;



	/**
	 * Resource-file storage: parse and deserialize call addProjectFile, and serialize casts each
	 * element of getProjectFiles to ProjectFile.
	 */
	public abstract Enumeration getProjectFiles() throws IOException;

	public abstract int getProjectFileCount() throws IOException;
	
	public abstract ProjectFile getProjectFile(int file) throws IOException;
	
	public abstract void removeProjectFile(ProjectFile projectFile) throws IOException;
	
	public abstract void removeAllProjectFiles() throws IOException;
	
	public abstract ProjectFile findProjectFile(String filename) throws IOException;
	
	public abstract void addProjectFile(ProjectFile file) throws IOException;
	
}
