/*
 * Lazily deserializes each record of a record store into a new FormDef through MicroUtils,
 * advancing one record per nextElement call.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.FormDef;

import de.belrovo.polish.android.rms.RecordEnumeration;

import java.util.Enumeration;

public class FormDefEnumeration implements Enumeration
{
    private RecordEnumeration m_records;

    public FormDefEnumeration(RecordEnumeration records)
    {
    	m_records = records;
    }
    public boolean hasMoreElements()
    {
        return m_records.hasNextElement();
    }
    public Object nextElement()
    {
        // A record that cannot be read or deserialized comes back as null rather than as an
        // exception, and hasMoreElements still reflects the remaining records.
        try
        {
        	FormDef def = new FormDef();
        	MicroUtils.deserialize(def, m_records.nextRecord());
        	return def;
        }
        catch (Exception ex)
        {
        	// Nothing to do
        }
        return null;
    }
}
