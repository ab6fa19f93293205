/*
 * Holds a name and a list of VariableTest rules and checks a set of variables against them. match
 * looks up each rule's variable definition by ID, fetches the variable at the rule's index and
 * requires every rule to pass, so an empty rule list always matches. The XML methods always throw
 * IOException, so this type cannot be read or written as XML.
 */
package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.XmlSerializable;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ResponseTest implements XmlSerializable {

    private String name = "";

    private Vector tests = new Vector();

    public ResponseTest() {
    }

    public void addVariableTest(VariableTest test) {
        tests.addElement(test);
    }

    public void removeVariableTest(VariableTest test) {
        tests.removeElement(test);
    }

    public Enumeration getVariableTestss() {
        return tests.elements();
    }

    /**
     * Any IOException raised while fetching a variable propagates to the caller rather than
     * counting as a failed rule.
     */
    public boolean match(Response response, VariableDefinitions varDefs,
                         Variables variables) throws IOException {
        for (Enumeration iter = tests.elements(); iter.hasMoreElements();) {
            VariableTest rule = (VariableTest) iter.nextElement();
            int vid = rule.getVariableID();
            VariableDefinition varDef = varDefs.getVariableDefinition(vid);
            Variable var = variables.getVariable(varDef, rule.getVariableIndex());
            if (!rule.match(var)) {
                return false;
            }
        }
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        throw new IOException("Not supported");
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        throw new IOException("Not supported");
    }
}
