/*
 * Holds one form's settings and its ordered list of components, and converts them to and from XML
 * (parse and serialize with a pull parser and serializer) and a binary stream (serialize and
 * deserialize with DataOutput and DataInput). Both formats write the scalar settings first and the
 * components after them, in the order they sit in m_formComponents. The binary settings are
 * wrapped in a length-prefixed blob, so a reader knows how many bytes belong to them and can leave
 * later-added fields at their defaults when an older stream lacks them. getVarRefs and getTexts
 * filter the same component list by type code.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class FormDef implements XmlSerializable, BinarySerializable
{
    /**
     * Values for m_displayBack and m_displayNext, with MENU_SCREEN as the default; XML stores them
     * as decimal text read with Byte.parseByte, and the binary blob stores them as single bytes.
     */
    public static final byte MENU_SCREEN = 1;
    public static final byte MENU = 2;
    public static final byte SCREEN = 3;

    /**
     * Values for m_formType; setFormType(String) falls back to TYPE_NORMAL when the attribute is
     * missing or is not a number.
     */
    public static final byte TYPE_NORMAL = 0;
    public static final byte TYPE_WEB_VIEW = 1;

    /**
     * Element names used by parse and serialize; parse matches child tags ignoring case, while
     * FORM_TYPE is an attribute of the FORM element rather than a child tag.
     */
    public static final String FORM = "FORM";
    public static final String FORM_ID = "FID";
    public static final String FORM_ALIAS = "ALIAS";
    public static final String FORM_NAME = "NAME";
    public static final String FORM_DISPLAY_BACK = "DISPLAYBACK";
    public static final String FORM_DISPLAY_NEXT = "DISPLAYNEXT";
    public static final String FORM_HIDE_BACK = "HIDEBACK";
    public static final String FORM_HIDE_NEXT = "HIDENEXT";
    public static final String FORM_HIDE_MENU = "HIDEMENU";
    public static final String FORM_AUTO_ADVANCE = "AUTOADVANCE";
    public static final String FORM_SCRIPT_SHOW = "ONSHOW";
    public static final String FORM_SCRIPT_ENTER = "ONENTER";
    public static final String FORM_SCRIPT_EXIT = "ONEXIT";
    public static final String FORM_DISPLAY_COLUMNS = "DISPLAYCOLUMNS";
    public static final String FORM_DISPLAY_ORDER = "DISPLAYORDER";
    public static final String FORM_SELECTOR = "FORMSELECTOR";
    public static final String FORM_IN_SELECTOR = "FORMINSELECTOR";
    public static final String FORM_DISPLAY_ORDER_VARIABLE_ID = "DISPLAYORDERVID";
    public static final String FORM_TYPE = "type";

    /**
     * parse never reads m_FGID or m_order from XML (FormGroup.parse sets them), but the binary
     * blob stores both. These initial values match the defaults serialize passes to GeneralUtils
     * and the values kept when deserialize meets a stream that ends before the optional fields.
     */
    private int m_FGID = 0;
    private int m_FID = 0;
    private int m_order = 0;
    private String m_alias = "";
    private String m_name = "";
    private boolean m_hideBack = false;
    private boolean m_hideNext = false;
    private byte m_displayBack = MENU_SCREEN;
    private byte m_displayNext = MENU_SCREEN;
    private boolean m_hideMenu = false;
    private boolean m_autoAdvance = false;
    private String m_onEnter = "";
    private String m_onExit = "";
    private String m_onShow = "";
    private int m_displayColumns = 1;
    private int m_displayOrder = 0;
    private int m_displayOrderVID = 0;
    private boolean m_formSelector = false;
    /**
     * m_formInSelector starts true, unlike the other flags, and serialize passes true as its
     * default to match.
     */
    private boolean m_formInSelector = true;
    private int m_formType = TYPE_NORMAL;

    /**
     * Components in display order. getComponentByOrder treats positions as 1-based, and
     * formComponents hands out this same Vector, so changes made through it change the form.
     */
    private Vector m_formComponents = new Vector();

    public int getFormGroupID() { return m_FGID; }
    public void setFormGroupID(int FGID) { m_FGID = FGID; }

    public int getFormID() { return m_FID; }
    public void setFormID(int FID) { m_FID = FID; }

    public int getOrder() { return m_order; }
    public void setOrder(int order) { m_order = order; }

    public String getAlias() { return m_alias; }
    public void setAlias(String alias) { m_alias = alias; }

    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }

    public boolean getHideMenu() { return m_hideMenu; }
    public void setHideMenu(boolean hideMenu) { m_hideMenu = hideMenu; }

	public boolean getHideBack() { return m_hideBack; }
	public void setHideBack(boolean hideBack) {m_hideBack = hideBack; }

	public boolean getHideNext() { return m_hideNext; }
	public void setHideNext(boolean hideNext) { m_hideNext = hideNext; }

	public byte getDisplayBack() { return m_displayBack; }
	public void setDisplayBack(byte displayBack) { m_displayBack = displayBack; }

	public byte getDisplayNext() {return m_displayNext; }
	public void setDisplayNext(byte displayNext) { m_displayNext = displayNext; }

    public boolean getAutoAdvance() { return m_autoAdvance; }
    public void setAutoAdvance(boolean autoAdvance) { m_autoAdvance = autoAdvance; }

    public String getOnEnter() { return m_onEnter; }
    public void setOnEnter(String onEnter) { m_onEnter = onEnter; }

    public String getOnExit() { return m_onExit; }
    public void setOnExit(String onExit) { m_onExit = onExit; }

    public int getDisplayColumns() { return m_displayColumns; }
    public void setDisplayColumns(int DisplayColumns) { m_displayColumns = DisplayColumns; }

    public int getDisplayOrder() { return m_displayOrder; }
    public void setDisplayOrder(int DisplayOrder) { m_displayOrder = DisplayOrder; }

    public int getDisplayOrderVariableID() { return m_displayOrderVID; }
    public void setDisplayOrderVariableID(int VID) { m_displayOrderVID = VID; }

    public boolean getFormSelector() { return m_formSelector; }
    public void setFormSelector(boolean formSelector) { m_formSelector = formSelector; }

    public boolean getFormInSelector() { return m_formInSelector; }
    public void setFormInSelector(boolean formInSelector) { m_formInSelector = formInSelector; }

    /**
     * A null type, as when the attribute is absent, gives TYPE_NORMAL; a value Integer.parseInt
     * rejects is swallowed and leaves typeInt at 0, which is also TYPE_NORMAL. For example "1"
     * gives TYPE_WEB_VIEW and "web" gives 0. Any other integer is stored as is, without checking
     * it against the constants.
     */
    public void setFormType(String type) 
    { 
    	if (type == null)
    		m_formType = TYPE_NORMAL;
        else {
        	int typeInt = 0;
        	
        	try {
        		typeInt = Integer.parseInt(type);
        	} catch (Exception e) { };
    	
        	m_formType = typeInt;
        }
    }
    
    public void setFormType(int type) 
    { 
    	m_formType = type;
    }
    
    public int getFormType() { return m_formType; }
    
    public void setOnShow(String onShow) { m_onShow = onShow; }
    public String getOnShow() { return m_onShow; }

    public Vector formComponents() { return m_formComponents; }

    public void addComponent(FormComponent component)
    {
        m_formComponents.addElement(component);
    }

    public void removeComponent(FormComponent component)
    {
        m_formComponents.removeElement(component);
    }

    /**
     * Order is 1-based, so order 1 returns element 0. Order 0, or an order greater than the
     * component count, makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
     */
    public FormComponent getComponentByOrder(int order)
    {
        return (FormComponent)m_formComponents.elementAt(order - 1);
    }

    /**
     * Copies matching components into a new Vector, so the returned Enumeration is not affected by
     * later add or remove calls on this form; it keeps the components' relative order.
     */
    public Enumeration getVarRefs()
        throws IOException
    {
        Vector varRefs = new Vector();

        Enumeration iter = m_formComponents.elements();
        while (iter.hasMoreElements())
        {
            FormComponent component = (FormComponent)iter.nextElement();

            // component type 2: variable reference
            if (component.getComponentType() == 2)
                varRefs.addElement(component);
        }

        return varRefs.elements();
    }

    /**
     * Same filtering as getVarRefs but for type code 1; a form with no text components gives an
     * empty Enumeration, not null.
     */
    public Enumeration getTexts()
        throws IOException
    {
        Vector texts = new Vector();

        Enumeration iter = m_formComponents.elements();
        while (iter.hasMoreElements())
        {
            FormComponent component = (FormComponent)iter.nextElement();

            // component type 1: text
            if (component.getComponentType() == 1)
                texts.addElement(component);
        }

        return texts.elements();
    }

    /**
     * Expects the parser on the FORM start tag and leaves it on the matching end tag. Each child
     * start tag is dispatched by name, ignoring case, and unknown tags are skipped whole by
     * GeneralUtils.parserSkipTag. Components are appended to whatever m_formComponents already
     * holds, in document order.
     */
    public void parse(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, FORM);
        String formTypeTmp = parser.getAttributeValue(null, FORM_TYPE);
        setFormType(formTypeTmp);
        
        // Counts only VARREF children, starting at 1, so the second VARREF gets order 2 even if
        // TEXT elements come between them.
        int varRefOrder = 1;

        // nextTag returns END_TAG at the closing FORM tag, which ends the loop. Non-numeric text
        // in any of the numeric tags makes parseInt or parseByte throw NumberFormatException out
        // of parse.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            String tag = parser.getName();

            if (tag.equalsIgnoreCase(FORM_ID))
                m_FID = Integer.parseInt(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_ALIAS))
                m_alias = parser.nextText();
            else if (tag.equalsIgnoreCase(FORM_NAME))
                m_name = parser.nextText();
            else if (tag.equalsIgnoreCase(FORM_HIDE_MENU))
                m_hideMenu = GeneralUtils.stringToBoolean(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_HIDE_BACK))
                m_hideBack = GeneralUtils.stringToBoolean(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_HIDE_NEXT))
               m_hideNext = GeneralUtils.stringToBoolean(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_AUTO_ADVANCE))
               m_autoAdvance = GeneralUtils.stringToBoolean(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_SCRIPT_ENTER))
                m_onEnter = parser.nextText();
            else if (tag.equalsIgnoreCase(FORM_SCRIPT_EXIT)) 
                m_onExit = parser.nextText();
            else if (tag.equalsIgnoreCase(FORM_SCRIPT_SHOW))
                m_onShow = parser.nextText();
            else if (tag.equalsIgnoreCase(FORM_DISPLAY_NEXT))
                m_displayNext = Byte.parseByte(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_DISPLAY_BACK))
                m_displayBack = Byte.parseByte(parser.nextText());
            else if (tag.equalsIgnoreCase("TEXT"))
            {
                FormText text = new FormText();
                // The form ID is set before text.parse, so a TEXT element gets the document's FID
                // only if the FID tag came earlier; otherwise it gets whatever m_FID held at that
                // point.
                text.setFormID(getFormID());
                text.parse(parser);
                addComponent(text);
            }
            else if (tag.equalsIgnoreCase(FORM_DISPLAY_COLUMNS))
                m_displayColumns = Integer.parseInt(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_DISPLAY_ORDER))
                m_displayOrder = Integer.parseInt(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_SELECTOR))
                m_formSelector = GeneralUtils.stringToBoolean(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_IN_SELECTOR))
                m_formInSelector = GeneralUtils.stringToBoolean(parser.nextText());
            else if (tag.equalsIgnoreCase(FORM_DISPLAY_ORDER_VARIABLE_ID))
                m_displayOrderVID = Integer.parseInt(parser.nextText());
            else if (tag.equalsIgnoreCase("VARREF"))
            {
                VariableRef varRef = new VariableRef();
                varRef.parse(parser);
                // Form ID and order are set after varRef.parse, so they override anything the
                // element itself supplied.
                varRef.setFormID(getFormID());
                varRef.setOrder(varRefOrder++);
                addComponent(varRef);
            }
            else if (tag.equalsIgnoreCase("AUDIO"))
            {
                // Audio, image and video components get neither a form ID nor an order from this
                // method.
                AudioComponent component = new AudioComponent();
                component.parse(parser);
                addComponent(component);
            }
			else if (tag.equalsIgnoreCase("IMAGE"))
			{
				ImageComponent component = new ImageComponent();
				component.parse(parser);
				addComponent(component);
			}

			else if (tag.equalsIgnoreCase("VIDEO"))
			{
				VideoComponent component = new VideoComponent();
				component.parse(parser);
				addComponent(component);
			}

			else
                GeneralUtils.parserSkipTag(parser);
        }

        parser.require(XmlPullParser.END_TAG, null, FORM);
    }

    /**
     * Writes the type attribute first, since XmlSerializer needs attributes before child content,
     * then the scalar tags, then each component in vector order. parse reads them back in this
     * order, except that VARREF orders are renumbered from 1.
     */
    public void serialize(XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(null, FORM);
        // The type is written as decimal text, which setFormType(String) parses back.
        serializer.attribute(null, FORM_TYPE, m_formType+"");
        
        
        // The last argument of each serializeTag call is the field's initial value.
        GeneralUtils.serializeTag(serializer, FORM_ID, m_FID, 0);
        GeneralUtils.serializeTag(serializer, FORM_ALIAS, m_alias, "");
        GeneralUtils.serializeCDATATag(serializer, FORM_NAME, m_name);
        GeneralUtils.serializeTag(serializer, FORM_HIDE_MENU, m_hideMenu, false);
		GeneralUtils.serializeTag(serializer, FORM_HIDE_BACK, m_hideBack, false);
		GeneralUtils.serializeTag(serializer, FORM_HIDE_NEXT, m_hideNext, false);
		GeneralUtils.serializeTag(serializer, FORM_DISPLAY_BACK, m_displayBack, MENU_SCREEN);
        GeneralUtils.serializeTag(serializer, FORM_DISPLAY_NEXT, m_displayNext, MENU_SCREEN);
        GeneralUtils.serializeTag(serializer, FORM_AUTO_ADVANCE, m_autoAdvance, false);
        GeneralUtils.serializeCDATATag(serializer, FORM_SCRIPT_ENTER, m_onEnter);
        GeneralUtils.serializeCDATATag(serializer, FORM_SCRIPT_EXIT, m_onExit);
        GeneralUtils.serializeCDATATag(serializer, FORM_SCRIPT_SHOW, m_onShow);
        GeneralUtils.serializeTag(serializer, FORM_DISPLAY_COLUMNS, m_displayColumns, 1);
        GeneralUtils.serializeTag(serializer, FORM_DISPLAY_ORDER, m_displayOrder, 0);
        GeneralUtils.serializeTag(serializer, FORM_DISPLAY_ORDER_VARIABLE_ID, m_displayOrderVID, 0);
        GeneralUtils.serializeTag(serializer, FORM_SELECTOR, m_formSelector, false);
        GeneralUtils.serializeTag(serializer, FORM_IN_SELECTOR, m_formInSelector, true);

        Enumeration iter = m_formComponents.elements();
        while (iter.hasMoreElements())
        {
            FormComponent component = (FormComponent)iter.nextElement();
            component.serialize(serializer);
        }

        serializer.endTag(null, FORM);
    }

    /**
     * Writes the settings blob first, then the components in a layout picked by version. Version 1
     * writes only FormText and VariableRef components, texts first and then variable references,
     * each group prefixed by its count. Version 2 and up writes a total count and then, per
     * component, its type code followed by its own data. A version below 1 writes nothing after
     * the blob.
     */
    public void serialize(DataOutput out, int version)
        throws IOException
    {
        // Write the specified version to a sub-stream so the
        // data can be skipped if not recognized by the decoder

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Field order here must match deserialize exactly. The fields from m_displayBack onward
        // form the optional tail that deserialize reads only while bytes remain, so a new field
        // belongs at the end of the blob.
        dos.writeInt(m_FGID);
        dos.writeInt(m_FID);
        dos.writeInt(m_order);
        dos.writeUTF(m_alias);
        dos.writeUTF(m_name);
        dos.writeBoolean(m_hideMenu);
		dos.writeBoolean(m_hideBack);
		dos.writeBoolean(m_hideNext);
        dos.writeBoolean(m_autoAdvance);
        dos.writeUTF(m_onEnter);
        dos.writeUTF(m_onExit);
        dos.writeInt(m_displayColumns);
        dos.writeInt(m_displayOrder);
        dos.writeInt(m_displayOrderVID);

        dos.writeByte(m_displayBack);
        dos.writeByte(m_displayNext);

        dos.writeBoolean(m_formSelector);
        dos.writeBoolean(m_formInSelector);

        dos.writeInt(m_formType);

        dos.writeUTF(m_onShow);

        // Now write the entire buffer as a blob
        out.writeInt(baos.size());
        // The length prefix lets a reader take exactly the blob's bytes. With all five strings
        // empty the blob is 46 bytes: 3 ints (12), 2 empty UTF strings (4), 4 booleans (4), 2
        // strings (4), 3 ints (12), 2 bytes (2), 2 booleans (2), 1 int (4) and 1 string (2).
        out.write(baos.toByteArray());

        if (version == 1)
        {
            Vector texts = new Vector();
            Vector varRefs = new Vector();

            // First, split components into their types

            Enumeration iter = m_formComponents.elements();
            while (iter.hasMoreElements())
            {
                FormComponent component = (FormComponent)iter.nextElement();

                // Splits components by class with instanceof rather than by getComponentType, so
                // the version 1 layout depends on the Java class.
                if (component instanceof FormText)
                    texts.addElement(component);
                else if (component instanceof VariableRef)
                    varRefs.addElement(component);
                // else skip component for version one
            }

            VariableRef varRef;
            FormText    text;

            // Texts and variable references are written as two separate groups, so version 1 does
            // not keep how they were interleaved in m_formComponents.
            out.writeInt(texts.size());
            iter = texts.elements();
            while (iter.hasMoreElements())
            {
                text = (FormText)iter.nextElement();

                text.serialize(out, version);
            }

            out.writeInt(varRefs.size());
            iter = varRefs.elements();
            while (iter.hasMoreElements())
            {
                varRef = (VariableRef)iter.nextElement();

                varRef.serialize(out, version);
            }
        }
        else if (version >= 2)
        {
            Enumeration iter = m_formComponents.elements();
            out.writeInt(m_formComponents.size());
            while (iter.hasMoreElements())
            {
                FormComponent component = (FormComponent)iter.nextElement();
                // deserialize reads this type code to choose which class to create.
                out.writeInt(component.getComponentType());
                component.serialize(out, version);
            }
        }
    }

    /**
     * Reads a 4-byte length, then exactly that many bytes as the settings blob, then a component
     * count and, per component, a type code and its data; this is the layout serialize writes for
     * version 2 and up. Components are appended to any the form already holds.
     */
    public void deserialize(DataInput in)
        throws IOException
    {
        int numComponents;

        // Read the sub-stream
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        m_FGID = dis.readInt();
        m_FID = dis.readInt();
        m_order = dis.readInt();
        m_alias = dis.readUTF();
        m_name = dis.readUTF();
        m_hideMenu = dis.readBoolean();
		m_hideBack = dis.readBoolean();
		m_hideNext = dis.readBoolean();
        m_autoAdvance = dis.readBoolean();
        m_onEnter = dis.readUTF();
        m_onExit = dis.readUTF();
        m_displayColumns = dis.readInt();
        m_displayOrder = dis.readInt();
        m_displayOrderVID = dis.readInt();

        // Later fields are optional; older streams end before them
        if (dis.available() > 0)
        {
            m_displayBack = dis.readByte();
            m_displayNext = dis.readByte();
        }

        // available() on a ByteArrayInputStream gives the bytes left in the blob. A blob that ends
        // right after m_displayOrderVID (36 bytes with empty strings) skips every optional group,
        // leaving initial values such as MENU_SCREEN and m_formInSelector true. Each check covers
        // a whole group, so a blob cut inside a group throws EOFException.
        if (dis.available() > 0)
        {
            m_formSelector = dis.readBoolean();
            m_formInSelector = dis.readBoolean();
        }

        if (dis.available() > 0)
        {
            m_formType = dis.readInt();
        }

        if (dis.available() > 0)
        {
            m_onShow = dis.readUTF();
        }

        // The count and components come from in, not from the blob, because serialize writes them
        // after the blob.
        numComponents = in.readInt();
        for (int i = 0; i < numComponents; ++i)
        {
            int componentType = in.readInt();

            // Unrecognized component types create no component.
            // Types: 1 text, 2 variable reference, 3 audio, 4 image, 5 video

            FormComponent component = null;

            if (componentType == 3)
                component = new AudioComponent();
            else if (componentType == 1)
                component = new FormText();
            else if (componentType == 2)
                component = new VariableRef();
			else if (componentType == 4)
			    component = new ImageComponent();
			else if (componentType == 5)
				component = new VideoComponent();

            // Each created component reads its own data from in and is appended in stream order.
            if (component != null)
            {
                component.deserialize(in);
                addComponent(component);
            }
        }
    }
}
