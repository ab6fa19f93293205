/*
 * Stores the variable definitions of one component in a record store and, when the device setting
 * "APP-SETTING-VARDEFS-INMEMORY" reads 1, mirrors them in a Vector cache. open() must run before
 * any other call, because it opens the store and, with that setting, deserializes every record
 * into the cache. Lookups and counts then use the cache; without it, they scan the store through
 * record filters that deserialize each candidate. Writes always go to the store, and also to the
 * cache when it is loaded. close() closes the store and drops the cache.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroVariableDefinitions extends VariableDefinitions {

    private static final String VAR_DEF_STORE_SUFFIX = "-VARDEFS";
    private int m_componentID;
    private String m_storename;
    private RecordStore m_varDefStore;
    /**
     * Null means lookups and counts go straight to the store; only open() fills it, and close()
     * sets it back to null.
     */
    private Vector m_varDefs = null;
    private MicroClientDevice m_clientDevice;

    public MicroVariableDefinitions(int componentID, MicroClientDevice clientDevice) {
        m_componentID = componentID;
        // The store name is the component ID plus the suffix, so component 12 uses "12-VARDEFS".
        m_storename = m_componentID + VAR_DEF_STORE_SUFFIX;
        m_clientDevice = clientDevice;
    }

    // Opens the store; with the in-memory setting on, all definitions are loaded.
    public void open() throws IOException {
        try {
            // Passing true creates the store if it is missing, so open() works on a first run and
            // leaves the cache empty.
            m_varDefStore = RecordStore.openRecordStore(m_storename, true);
            if (m_clientDevice.getSetting("APP-SETTING-VARDEFS-INMEMORY", 1) == 1) {
                m_varDefs = new Vector();
                RecordEnumeration iter = m_varDefStore.enumerateRecords(null, null, false);
                while (iter.hasNextElement()) {
                    VariableDefinition varDef = new VariableDefinition();
                    MicroUtils.deserialize(varDef, iter.nextRecord());
                    m_varDefs.addElement(varDef);
                }
                iter.destroy();
            }
        } catch (Throwable ex) {
            // Throwable is caught, so a failure in the store, the setting lookup or
            // deserialization all reach the caller as IOException.
            throw new IOException("Failed to open variables " + m_storename + ": " + ex.toString());
        }
    } // end of open()

    public void close() throws IOException {
        try {
            if (m_varDefStore != null) {
                m_varDefStore.closeRecordStore();
            }
            if (m_varDefs != null) {
                m_varDefs.removeAllElements();
                m_varDefs = null;
            }
        } catch (RecordStoreException ex) {
            throw new IOException("Failed to close variables " + m_storename + ": " + ex.toString());
        }
    }

    public void delete() throws IOException {
        MicroUtils.deleteRecordStore(m_storename);
    }

    @Override
    public void setVariableDefinition(VariableDefinition varDef) throws IOException {
        // The old entry is removed before the append so the store and the cache each hold one
        // entry per variable ID; the cache loop finds nothing to remove for a new ID.
        removeVariableDefinition(varDef);
        appendVariableDefinition(varDef);
    }

    @Override
    public void appendVariableDefinition(VariableDefinition varDef)
            throws IOException {
        // The store is written, and the m_varDefs cache when it is loaded.
        MicroUtils.addRecord(m_varDefStore, MicroUtils.serialize(varDef, 4));
        if (m_varDefs != null) {
            m_varDefs.addElement(varDef);
        }
    }

    @Override
    public VariableDefinition getVariableDefinition(int VID) throws IOException {

        if (m_varDefs != null) {
            VariableDefinition varDef;
            Enumeration iter = m_varDefs.elements();
            while (iter.hasMoreElements()) {
                varDef = (VariableDefinition) iter.nextElement();
                if (varDef.getVariableID() == VID) {
                    return varDef;
                }
            }
            // With the cache loaded, an unknown ID raises IOException instead of returning null.
            throw new IOException("Variable definition " + VID + " not found");
        } else {
            VariableDefinition varDef = new VariableDefinition();
            // Without the cache, VarDefIDFilter deserializes stored records to compare their IDs.
            MicroUtils.deserialize(varDef, MicroUtils.getRecord(m_varDefStore, new VarDefIDFilter(VID)));
            return varDef;
        }
    }

    @Override
    public VariableDefinition getVariableDefinition(String alias) throws IOException {

        if (m_varDefs != null) {
            VariableDefinition varDef;
            Enumeration iter = m_varDefs.elements();
            while (iter.hasMoreElements()) {
                varDef = (VariableDefinition) iter.nextElement();
                // The alias is compared without regard to case, the same rule VarDefAliasFilter
                // uses on the store path.
                if (alias.equalsIgnoreCase(varDef.getAlias())) {
                    return varDef;
                }
            }
            throw new IOException("Variable definition " + alias + " not found");
        } else {
            VariableDefinition varDef = new VariableDefinition();
            MicroUtils.deserialize(varDef, MicroUtils.getRecord(m_varDefStore, new VarDefAliasFilter(alias)));
            return varDef;
        }
    }

    @Override
    public void removeVariableDefinition(VariableDefinition varDef) throws IOException {
        MicroUtils.removeRecords(m_varDefStore, new VarDefIDFilter(varDef.getVariableID()));
        if (m_varDefs != null) {
            // The loop walks backwards so that removeElementAt does not shift elements not yet
            // visited, and it removes every cached entry with that ID, duplicates included.
            for (int i = m_varDefs.size() - 1; i >= 0; i--) {
                if (((VariableDefinition) m_varDefs.elementAt(i)).getVariableID() == varDef.getVariableID()) {
                    m_varDefs.removeElementAt(i);
                }
            }
        }
    }

    @Override
    public Enumeration getVariableDefinitions() throws IOException {
        throw new IOException("MicroVariableDefinitions.getVariableDefinitions not implemented in Micro Edition");
    }

    @Override
    public int getVariableCount() throws IOException {
        // The count comes from the cache when it is loaded; otherwise it comes from the store with
        // a null filter.
        return m_varDefs != null ? m_varDefs.size() : MicroUtils.getRecordCount(m_varDefStore, null);
    }

    @Override
    public int getComponentID() {
        return m_componentID;
    }

    // Always returns zero.
    @Override
    public int getTaskID() {
        return 0;
    }

    public boolean exists() throws IOException {
        return MicroUtils.hasRecordStore(m_storename);
    }

    /**
     * Matches records whose deserialized variable ID equals the one given; records that fail to
     * deserialize count as non-matches.
     */
    private class VarDefIDFilter implements RecordFilter {

        private int m_VID;

        public VarDefIDFilter(int VID) {
            m_VID = VID;
        }

        @Override
        public boolean matches(byte[] candidate) {
            boolean matched = false;
            try {
                VariableDefinition varDef = new VariableDefinition();
                MicroUtils.deserialize(varDef, candidate);
                if (varDef.getVariableID() == m_VID) {
                    matched = true;
                }
            } catch (IOException ex) {
            }
            return matched;
        }
    }

    /**
     * Matches records whose deserialized alias equals the given alias, ignoring case.
     */
    private class VarDefAliasFilter implements RecordFilter {

        private String m_alias;

        public VarDefAliasFilter(String alias) {
            m_alias = alias;
        }

        @Override
        public boolean matches(byte[] candidate) {
            boolean matched = false;
            try {
                VariableDefinition varDef = new VariableDefinition();
                MicroUtils.deserialize(varDef, candidate);
                matched = varDef.getAlias().equalsIgnoreCase(m_alias);
            } catch (IOException ex) {
            }
            return matched;
        }
    }
}
