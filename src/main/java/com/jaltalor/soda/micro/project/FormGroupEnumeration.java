/*
 * Lazily builds a MicroFormGroup, tied to the given MicroUserInterface, from each record of a
 * record store, reading one record per nextElement call.
 */
package com.jaltalor.soda.micro.project;

import de.belrovo.polish.android.rms.RecordEnumeration;

import java.util.Enumeration;

public class FormGroupEnumeration implements Enumeration
{
    private RecordEnumeration m_records;
    private MicroUserInterface m_ui;

    public FormGroupEnumeration(RecordEnumeration records, MicroUserInterface ui)
    {
         m_ui = ui;
         m_records = records;
    }
    public boolean hasMoreElements()
    {
        return m_records.hasNextElement();
    }
    public Object nextElement()
    {
        // Errors are caught and turned into a null element, so each element needs a null check
        // before use.
        try
        {
        	MicroFormGroup group = new MicroFormGroup(m_ui);
        	group.microDeserialize(m_records.nextRecord());
        	return group;
        }
        catch (Exception ex)
        {
        	// Nothing to do
        }
        return null;
    }
}
