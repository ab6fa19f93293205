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

/**
 *
 * Base class for a collection of variable definitions.
 * Subclasses decide how the definitions are stored; parsing and
 * serialization are shared here.
 *
 */
public abstract class VariableDefinitions implements XmlSerializable, ProjectComponent, BinarySerializable
{
    //Members
    public static final String VARIABLES_DEFINITIONS = "VARIABLES";

    /**
     * Returns the component type for this object.
     * @return the variable definitions component type.
     */
    public int getComponentType()
    {
        // Component type 1 marks variable definitions. VariableRef uses 2 and VideoComponent uses
        // 5, so these numbers must stay distinct.
        return 1;
    }

    /**
     * Returns number of variable definitions in the project.
     * @return number of variable definitions.
     * @throws IOException
     */
    public abstract int getVariableCount() throws IOException;

    /**
     * Returns a specific variable definition in the project based on
     * the variable identifier given in varID.
     * @param varID the variable identifier.
     * @return the variable definition with the identifer, or null
     * if it doesn't exist.
     * @throws IOException
     */
    public abstract VariableDefinition getVariableDefinition(int varID) throws IOException;

    /**
     * Returns a specific variable definition in the project based on
     * the alias.
     * @param alias the variable definition alias.
     * @return the variable definition with the identifer, or null
     * if it doesn't exist.
     * @throws IOException
     */
    public abstract VariableDefinition getVariableDefinition(String alias) throws IOException;

    /**
     * Returns the definitions of all the variables.
     * @return Enumeration of VariableDefinitions.
     * @throws IOException
     */
    public abstract Enumeration getVariableDefinitions() throws IOException;

    /**
     * Sets the definition based on the variable identifier and
     * replaces any pre-existing variables.
     * @param varDef the variable defintion to set.
     * @throws IOException
     */
    public abstract void setVariableDefinition(VariableDefinition varDef) throws IOException;

    /**
     * Appends the given variable definition to the collection of variable definitions.
     * @param varDef the variable definition to append.
     * @throws IOException
     */
    public abstract void appendVariableDefinition(VariableDefinition varDef) throws IOException;

    /**
     * Removes the variable definition from the collection.
     * @param varDef variable defintion to remove.
     * @throws IOException
     */
    public abstract void removeVariableDefinition(VariableDefinition varDef) throws IOException;

    /**
     * Parse the object from the given parser.
     * @param parser the xml pull parser to read from.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException,IOException
    {
        // Parses a whole document, not one element. It requires START_DOCUMENT first and
        // END_DOCUMENT last, so it cannot read a VARIABLES element nested in a larger document.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        parser.next();

        parser.require(XmlPullParser.START_TAG, null, VARIABLES_DEFINITIONS);

        // parse the variable definitions
        while(parser.nextTag() == XmlPullParser.START_TAG) {

            String tag = parser.getName();
            // Definitions are appended in document order. What happens to repeated identifiers
            // depends on the subclass's appendVariableDefinition.
            if(tag.equalsIgnoreCase(VariableDefinition.VARIABLE_DEFINITION)){

                // load the variable definition.
                VariableDefinition varDef = new VariableDefinition();
                varDef.parse(parser);

                // add to model
                appendVariableDefinition(varDef);
            }
            else {
                //Unknown tag.  Skip it.
                GeneralUtils.parserSkipTag(parser);
            }

            //returns the parser onto the effective end tag.
            parser.require(XmlPullParser.END_TAG, null, tag);
        }

        //moves the parser onto the final end tag.
        parser.require(XmlPullParser.END_TAG, null, VARIABLES_DEFINITIONS);
        parser.next();
        parser.require(XmlPullParser.END_DOCUMENT, null, null);
    }

    /**
     * Serialize the object using the serializer.
     * @param serializer the serializer to use.
     * @throws IOException
     */
    public void serialize(XmlSerializer serializer) throws IOException
    {
        // Writes a complete document, matching parse, which expects the document start and end
        // around VARIABLES.
        serializer.startDocument(null, null);
        serializer.startTag(null, VARIABLES_DEFINITIONS);

        // write the variables.
        Enumeration vars = getVariableDefinitions();
        while (vars.hasMoreElements()) {
            VariableDefinition var = (VariableDefinition) vars.nextElement();
            var.serialize(serializer);
        }

        serializer.endTag(null, VARIABLES_DEFINITIONS);
        serializer.endDocument();
    }

    /**
     * Serialize the object to the given output.
     * @param out the output to write to.
     * @throws IOException
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        // The count must equal the number of items the enumeration yields. deserialize reads
        // exactly that many records, and a mismatch misaligns everything after them.
        out.writeInt(getVariableCount());
        Enumeration vars = getVariableDefinitions();
        while (vars.hasMoreElements()) {
            VariableDefinition var = (VariableDefinition) vars.nextElement();
            var.serialize(out, version);
        }
    }

    /**
     * De-serialise the object to the given input.
     * @param in the input to read from.
     * @throws IOException
     */
    public void deserialize(DataInput in) throws IOException
    {
        // Nothing delimits the collection but this count. A zero or negative count reads no
        // records, and loaded definitions are added to the current contents.
        int size = in.readInt();
        for (int i=0; i<size; i++) {

            // load the variable definition.
            VariableDefinition varDef = new VariableDefinition();
            varDef.deserialize(in);

            // add to model
            appendVariableDefinition(varDef);
        }
    }
}
