/*
 * Base for a named group of forms that reads and writes the group's own settings and its FormDefs
 * as XML and as a binary stream, leaving storage and lookup of the FormDefs to subclasses through
 * the abstract methods. Reading passes each form to appendFormDef in stream order, and writing
 * walks getFormDefs, so a subclass's enumeration order is the order forms are written. The binary
 * layout wraps the group settings in a length-prefixed blob, as FormDef does, followed by a form
 * count and each form.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class FormGroup implements XmlSerializable, BinarySerializable
{
    public static final String  FORM_GROUP = "FORMGROUP";
    public static final String  FORM_GROUP_ID = "FGID";
    public static final String  FORM_GROUP_ALIAS = "ALIAS";
    public static final String  FORM_GROUP_NAME = "NAME";
    public static final String  FORM_GROUP_DISPLAY_ORDER = "DISPLAYORDER";

    /**
     * parse never sets m_order; it travels only in the binary blob.
     */
    private int m_FGID = 0;
    private int m_order = 0;
    private String m_alias = "";
    private String m_name = "";
    private int m_displayOrder = 0;

    public int getFormGroupID() { return m_FGID; }
    public void setFormGroupID(int FGID) { m_FGID = FGID; }

    public int getOrder() { return m_order; }
    public void setOrder(int order) { m_order = order; }

    public String getAlias() { return m_alias; }
    public void setAlias(String alias) { m_alias = alias; }

    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }

    public int getDisplayOrder() { return m_displayOrder; }
    public void setDisplayOrder(int displayOrder) { m_displayOrder = displayOrder; }

    /**
     * parse and deserialize add each form through appendFormDef. serialize relies on getFormDefs
     * and, for the binary form, on getFormDefCount matching the number of forms that getFormDefs
     * yields.
     */
    public abstract void appendFormDef(FormDef formDef) throws IOException;
    public abstract void setFormDef(FormDef formDef) throws IOException;
    public abstract FormDef getFormDefByID(int formID) throws IOException;
    public abstract FormDef getFormDefByAlias(String alias) throws IOException;
    public abstract boolean hasFormDef(int formID) throws IOException;
    public abstract boolean hasFormDef(String alias) throws IOException;
    public abstract FormDef getFormDefByOrder(int order) throws IOException;
    public abstract int getFormDefCount() throws IOException;
    public abstract Enumeration getFormDefs() throws IOException;
    public abstract void removeFormDef(FormDef formDef) throws IOException;

    public abstract void removeFormDefs() throws IOException;

    /**
     * Expects the parser on the FORMGROUP start tag and leaves it on its end tag; forms are
     * appended to whatever the subclass already holds.
     */
    public void parse(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, FORM_GROUP);

        // 1-based position of each FORM child; other tags do not advance it, so the third FORM
        // gets order 3.
        int formOrder = 1;

        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            String fgTag = parser.getName();

            if (fgTag.equalsIgnoreCase(FORM_GROUP_ID))
                setFormGroupID(Integer.parseInt(parser.nextText()));
            else if (fgTag.equalsIgnoreCase(FORM_GROUP_ALIAS))
                setAlias(parser.nextText());
            else if (fgTag.equalsIgnoreCase(FORM_GROUP_NAME))
                setName(parser.nextText());
            else if (fgTag.equalsIgnoreCase(FORM_GROUP_DISPLAY_ORDER))
                setDisplayOrder(Integer.parseInt(parser.nextText()));
            else if (fgTag.equalsIgnoreCase(FormDef.FORM))
            {
                FormDef formDef = new FormDef();
                // The group ID is copied before the form is parsed, so forms receive the
                // document's FGID only when that tag comes before them; FormDef.parse leaves both
                // the group ID and the order untouched.
                formDef.setFormGroupID(getFormGroupID());
                formDef.setOrder(formOrder++);
                formDef.parse(parser);
                appendFormDef(formDef);
            }
            else
                GeneralUtils.parserSkipTag(parser);
        }

        parser.require(XmlPullParser.END_TAG, null, FORM_GROUP);
    }

    public void serialize(XmlSerializer serializer)
        throws IOException
    {
        serializer.startTag(null, FORM_GROUP);

        GeneralUtils.serializeTag(serializer, FORM_GROUP_ID, getFormGroupID(), 0);
        GeneralUtils.serializeTag(serializer, FORM_GROUP_ALIAS, getAlias(), "");
        GeneralUtils.serializeCDATATag(serializer, FORM_GROUP_NAME, getName());
        GeneralUtils.serializeTag(serializer, FORM_GROUP_DISPLAY_ORDER, getDisplayOrder(), 0);

        Enumeration forms = getFormDefs();
        if (forms.hasMoreElements())
        {
            while (forms.hasMoreElements())
            {
                FormDef f = (FormDef)forms.nextElement();
                f.serialize(serializer);
            }

        }

        serializer.endTag(null, FORM_GROUP);
    }

    /**
     * The blob holds two ints, two UTF strings and one int, which is 16 bytes when alias and name
     * are empty. The version is not stored here; it is passed on to each FormDef.
     */
    public void serialize(DataOutput out, int version)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeInt(m_FGID);
        dos.writeInt(m_order);
        dos.writeUTF(m_alias);
        dos.writeUTF(m_name);

        dos.writeInt(m_displayOrder);

        out.writeInt(baos.size());
        out.write(baos.toByteArray());

        // deserialize reads exactly this many forms, so the count must equal the number
        // getFormDefs yields.
        out.writeInt(getFormDefCount());

        Enumeration formDefs = getFormDefs();
        while (formDefs.hasMoreElements())
        {
            FormDef formDef = (FormDef)formDefs.nextElement();
            formDef.serialize(out, version);
        }
    }

    /**
     * Unlike FormDef, every group field is required in the blob; a shorter blob makes readInt or
     * readUTF throw EOFException.
     */
    public void deserialize(DataInput in)
        throws IOException
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        m_FGID = dis.readInt();
        m_order = dis.readInt();
        m_alias = dis.readUTF();
        m_name = dis.readUTF();
        m_displayOrder = dis.readInt();

        int size = in.readInt();
        for (int i = 0; i < size; ++i)
        {
            // Each FormDef restores its own group ID and order from its own blob, not from this
            // group.
            FormDef formDef = new FormDef();
            formDef.deserialize(in);
            appendFormDef(formDef);
        }
    }
}
