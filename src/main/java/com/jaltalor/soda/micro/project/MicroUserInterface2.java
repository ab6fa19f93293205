package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MicroUserInterface2 extends UserInterface {

    public static final String USER_INTERFACE_STORE_SUFFIX = "-UI";
    private static final String RAW_USER_INTERFACE_STORE_SUFFIX = "-UI-RAW";
    // Records are stored in chunks of at most this many bytes.
    private static final int ANDROID_CURSOR_MAXIMUM_BYTE = 2000000;

    private int m_componentID;
    private int m_taskID;
    // the hashes keyed off ID and Alias for access
    private Hashtable m_formGroupAliasHash;
    private Hashtable m_formGroupIDHash;
    private Vector m_formGroups;
    private Vector m_projectFiles;
    //Different languages of the UI.
    private Vector m_langs;
    private String m_uiStoreName;
    private String m_rawUIStoreName;

    public MicroUserInterface2(int taskID, int componentID) {
        m_componentID = componentID;
        m_taskID = taskID;
        // Store names take the form "<taskID>-<componentID>-UI" and "...-UI-RAW"; for example,
        // task 5 and component 12 give "5-12-UI".
        m_uiStoreName = (taskID + "-" + m_componentID) + USER_INTERFACE_STORE_SUFFIX;
        m_rawUIStoreName = (taskID + "-" + m_componentID) + RAW_USER_INTERFACE_STORE_SUFFIX;

    }

    /**
     * Retrieve a FormDef object from the user interface
     *
     * @return - a FormDef object, or null if none has the given alias
     */
    @Override
    public FormDef findForm(String formAlias) throws IOException {
        Enumeration frmGroupIter = m_formGroups.elements();
        FormDef fd;

        while (frmGroupIter.hasMoreElements()) {
            FormGroup formGroup = (FormGroup) frmGroupIter.nextElement();
            if (formGroup.hasFormDef(formAlias)) {
                fd = formGroup.getFormDefByAlias(formAlias);
                return fd;
            }
        }
        return null;
    }

    /**
     * Retrieve a FormDef object from the user interface
     *
     * @throws java.io.IOException
     * @return - a FormDef object, or null if none has the given ID
     */
    @Override
    public FormDef findForm(int formID) throws IOException {
        Enumeration frmGroupIter = m_formGroups.elements();
        FormDef fd;

        while (frmGroupIter.hasMoreElements()) {
            FormGroup formGroup = (FormGroup) frmGroupIter.nextElement();
            if (formGroup.hasFormDef(formID)) {
                fd = formGroup.getFormDefByID(formID);
                return fd;
            }
        }
        return null;
    }

    /**
     * Returns a FormGroup that can be added to the project.
     *
     * @return a freshly allocated FormGroup
     */
    @Override
    public FormGroup newFormGroup() {
        return new MicroFormGroup2();
    }

    /**
     * Set the FormGroup. Not supported; always throws a RuntimeException.
     *
     * @param formGroup the FormGroup object containing the information for this
     * FormGroup.
     * 
     * @throws java.io.IOException
     *
     */
    @Override
    public void setFormGroup(FormGroup formGroup) throws IOException {
        throw new RuntimeException("setFormGroup() is not supported");
    }

    /**
     * Appends the FormGroup to the user interface.
     *
     * @param formGroup FormGroup
     * @exception IOException if the FormGroup cannot be appended
     */
    @Override
    public void appendFormGroup(FormGroup formGroup) throws IOException {
        m_formGroups.addElement(formGroup);
        // Aliases are keyed upper-case so that alias lookups ignore case. A second group with the
        // same alias or ID replaces the first in the hashes but stays in m_formGroups.
        m_formGroupAliasHash.put(formGroup.getAlias().toUpperCase(), formGroup);
        m_formGroupIDHash.put(new Integer(formGroup.getFormGroupID()), formGroup);
    }

    /**
     * Retrieve the FormGroup with the given alias from the user interface
     *
     * @param alias the alias of the FormGroup to retrieve
     * @return the FormGroup with the given alias
     * @exception IOException if the FormGroup is not found
     */
    @Override
    public FormGroup getFormGroupByAlias(String alias) throws IOException {
        FormGroup fg = (FormGroup) m_formGroupAliasHash.get(alias.toUpperCase());
        if (fg == null) {
            throw new IOException("Form Group " + alias + " not found.");
        }
        return fg;
    }

    /**
     * Retrieve the FormGroup with the given ID from the user interface
     *
     * @param FGID the ID of the FormGroup to retrieve
     * @return the FormGroup with the given ID
     * @exception IOException if the FormGroup is not found
     */
    @Override
    public FormGroup getFormGroup(int FGID) throws IOException {
        FormGroup fg = (FormGroup) m_formGroupIDHash.get(new Integer(FGID));
        if (fg == null) {
            throw new IOException("Form Group " + Integer.toString(FGID) + " not found.");
        }
        return fg;
    }

    /**
     * Retrieve the FormGroup with the given order from the user interface
     *
     * @param index the 1-based index of the form group to retrieve
     * @return the FormGroup with the given index
     * @exception IOException if the FormGroup is not found
     */
    @Override
    public FormGroup getFormGroupByOrder(int index) throws IOException {
        if (index < 1 || index > m_formGroups.size()) {
            throw new IOException("Form Group not found. Order " + Integer.toString(index) + " out of range.");
        }
        // The order is 1-based and follows append order.
        FormGroup fg = (FormGroup) m_formGroups.elementAt(index - 1);
        if (fg == null) {
            throw new IOException("Form Group not found. Order " + Integer.toString(index) + " out of range.");
        }
        return fg;
    }

    /**
     * Remove the FormGroup from the user interface
     *
     * @param formGroup the FormGroup to remove
     * @exception IOException if the FormGroup cannot be removed
     */
    @Override
    public void removeFormGroup(FormGroup formGroup) throws IOException {
        throw new RuntimeException("removeFormGroup() is not supported");
    }

    /**
     * Delete the User Interface
     *
     * @exception IOException if the User Interface could not be deleted
     */
    public void delete() throws IOException {
        if (MicroUtils.hasRecordStore(m_uiStoreName)) {
            MicroUtils.deleteRecordStore(m_uiStoreName);
        }
        if (MicroUtils.hasRecordStore(m_rawUIStoreName)) {
            MicroUtils.deleteRecordStore(m_rawUIStoreName);
        }
    }

    /**
     * Deletes just one of the two stores, chosen by isRaw; a store that is absent is ignored.
     */
    public void delete(boolean isRaw) throws IOException {
        if (isRaw) {
            if (MicroUtils.hasRecordStore(m_rawUIStoreName)) {
                MicroUtils.deleteRecordStore(m_rawUIStoreName);
            }
        } else {
            if (MicroUtils.hasRecordStore(m_uiStoreName)) {
                MicroUtils.deleteRecordStore(m_uiStoreName);
            }
        }
    }

    /**
     * Iterate through the FormGroups
     *
     * @return Enumeration of FormGroups.
     * @exception IOException if the FormGroup cannot be iterated upon
     */
    @Override
    public Enumeration getFormGroups() throws IOException {
        return m_formGroups.elements();
    }

    /**
     * Returns true if this user interface has a FormGroup with the given ID
     *
     * @param FGID the ID of the FormGroup to search for
     * @return true if the FormGroup with the given ID exists within this user
     * interface
     */
    @Override
    public boolean hasFormGroup(int FGID) throws IOException {
        return m_formGroupIDHash.containsKey(new Integer(FGID));
    }

    /**
     * Returns true if this user interface has a FormGroup with the given alias
     *
     * @param alias the alias of the FormGroup to search for
     * @return true if the FormGroup with the given alias exists within this
     * user interface
     */
    @Override
    public boolean hasFormGroup(String alias) throws IOException {
        return m_formGroupAliasHash.containsKey(alias.toUpperCase());
    }

    /**
     * Returns the FormGroup with the given alias if it exists within the user
     * interface, null otherwise.
     *
     * @param alias the alias of the FormGroup to search for
     * @return the FormGroup object with the given alias
     */
    @Override
    public FormGroup findFormGroup(String alias) throws IOException {
        return (FormGroup) m_formGroupAliasHash.get(alias.toUpperCase());
    }

    @Override
    public FormGroup findFormGroup(int id) throws IOException {
        return (FormGroup) m_formGroupIDHash.get(new Integer(id));
    }

    /**
     * Returns the number of form groups in the UI.
     *
     * @return the number of form groups in the UI.
     */
    @Override
    public int getFormGroupCount() {
        return m_formGroups.size();

    }

    /**
     * Iterate through Languages. Returns an enumerator for all languages
     *
     * @return Enumeration of languages
     * @exception IOException if the languages cannot be iterated upon
     */
    @Override
    public Enumeration getLanguages() throws IOException {
        return m_langs.elements();
    }

    /**
     * Get the number of languages in this user interface.
     *
     * @return the number of languages
     */
    @Override
    public int getLanguageCount() {
        return m_langs.size();
    }

    /**
     * Adds a language, with an isoid, to the user interface.
     *
     * @param lang The language to be added
     * @exception IOException if the UI cannot be iterated upon
     */
    @Override
    public void addLanguage(Language lang) throws IOException {
        m_langs.addElement(lang);
    }

    /**
     * Deletes a language, with an isoid, from the user interface.
     *
     * @param lang The language to be delted
     */
    @Override
    public void deleteLanguage(Language lang) throws IOException {
        throw new RuntimeException("deleteLanguage is not supported");
    }

    /**
     * Gets the default Language for the UI
     *
     * @return the default language
     */
    @Override
    public Language getDefaultLanguage() throws IOException {
        Enumeration languages = this.getLanguages();
        Language lang;
        while (languages.hasMoreElements()) {
            lang = (Language) languages.nextElement();
            if (lang.isDefault()) {
                return lang; // We have found the default language
            }
        }
        // Fall back to English as default
        lang = new Language();
        lang.setLang("eng");
        lang.setName("English");
        lang.setDefault(true);
        return lang;
    }

    /**
     * Set the default language of the UI
     *
     * @param lang the default language of the UI
     * @exception IOException if the default langauge cannot be set
     */
    @Override
    public void setDefaultLanguage(Language lang) throws IOException {
        throw new RuntimeException("setDefaultLanguage() is not supported");
    }

    /**
     * Delete all languages from the user interface
     *
     * @exception IOException if the languages cannot be deleted
     */
    @Override
    public void deleteLanguages() throws IOException {
        throw new RuntimeException("deleteLanguages() is not supported");
    }

    // Custom methods open() and close() are implemented for managing
    // the User Interface in the micro edition.
    /**
     * Open the user interface and load it from its record store.
     */
    public void open() throws IOException {
        openData(m_uiStoreName);
    }

    /**
     * Open the raw user interface. This reads from the raw store.
     */
    public void openRaw() throws IOException {
        openData(m_rawUIStoreName);
    }

    private void openData(String storeName) throws IOException {
        try {
            // All collections are rebuilt before reading, so reopening discards whatever an
            // earlier open left behind, and a failed open still leaves empty collections rather
            // than null ones.
            m_formGroups = new Vector();
            m_formGroupAliasHash = new Hashtable();
            m_formGroupIDHash = new Hashtable();
            m_langs = new Vector();
            m_projectFiles = new Vector();

            RecordStore uiStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration iter = uiStore.enumerateRecords(null, null, false);
            // Several records mean the payload was split into chunks by save() or saveRaw(), so
            // they are concatenated in enumeration order before deserializing.
            if (uiStore.getNumRecords() > 1) {
                // The UI is stored in chunks; merge them before deserializing
                byte[] mergedData = new byte[uiStore.getSize()];
                int totalCount = 0;
                int totalRecords = uiStore.getNumRecords();
                // The loop runs exactly getNumRecords() times, so nextRecord() is called once per
                // record and never past the end of the enumeration.
                for (int i = 0; i < totalRecords; i++) {
                    byte[] chunkedData = iter.nextRecord();
                    System.arraycopy(chunkedData, 0, mergedData, totalCount, chunkedData.length);
                    totalCount += chunkedData.length;
                }
                // System.gc() follows to release the chunk arrays and the merged buffer, which can
                // each be megabytes.
                deserialize(new DataInputStream(new ByteArrayInputStream(mergedData)));
                System.gc();
            } else {
                // A single record holds the whole payload. An empty store throws from
                // nextRecord(), and that exception is reported as an IOException.
                deserialize(new DataInputStream(new ByteArrayInputStream(iter.nextRecord())));
            }

            iter.destroy();
            uiStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            // Only RecordStoreException is wrapped here; an IOException thrown by deserialize
            // passes through unchanged.
            throw new IOException("Failed to open User Interface " + storeName + ": " + ex.toString());
        }
    }

    /**
     * Copies the first record of the given store into this user interface's
     * store. Failures are logged.
     *
     * @param storeName the store to copy from
     */
    public void migrateData(String storeName) {
        try {
            RecordStore copyFrom = RecordStore.openRecordStore(storeName, false);
            RecordStore copyTo = RecordStore.openRecordStore(m_uiStoreName, true);
            RecordEnumeration iter = copyFrom.enumerateRecords(null, null, false);
            if (iter.hasNextElement()) {
                byte[] data = iter.nextRecord();
                copyTo.addRecord(data, 0, data.length);
            }
            iter.destroy();
            copyFrom.closeRecordStore();
            copyTo.closeRecordStore();
        } catch (Exception ex) {
            SODALogger.logError("Failed to migrate user interface", ex);
        }
    }

    /**
     * Close the user interface, all implementations should call this method.
     *
     * @exception IOException if the UI cannot be closed
     */
    public void close() throws IOException {
        m_formGroupAliasHash.clear();
        m_formGroupAliasHash = null;
        m_formGroupIDHash.clear();
        m_formGroupIDHash = null;
        m_formGroups.removeAllElements();
        m_formGroups = null;
        m_langs.removeAllElements();
        m_langs = null;
        m_projectFiles.removeAllElements();
        m_projectFiles = null;
    }

    /**
     * Retrieves a unique identifier for this component (not necessarily unique
     * across the project).
     *
     * @return User Interface component ID
     */
    @Override
    public int getComponentID() {
        return m_componentID;
    }

    /**
     * Retrieves the ID of the Task to which this component (that is, this User
     * Interface) belongs.
     *
     * @return the ID of the Task to which this component belongs
     */
    @Override
    public int getTaskID() {
        return m_taskID;
    }

    /**
     * Retrieves the type of this component. All components fall into one of the
     * following categories:
     * <p>
     * <ul>
     * <li>Cart - data repository
     * <li>Agent - processing component
     * <li>User Interface - user interface component
     * <li>System - system services interface
     * </ul>
     *
     * @return the component type (user interface)
     */
    @Override
    public int getComponentType() {
        // Component type 3 is the user interface category listed above.
        return 3;
    }

    /**
     * Add the ProjectFile to the project.
     *
     * @param file The ProjectFile to add to the project
     * @exception IOException if the ProjectFile cannot be added
     */
    @Override
    public void addProjectFile(ProjectFile file) throws IOException {
        m_projectFiles.addElement(file);
    }

    /**
     * Find the ProjectFile from the project
     *
     * @param filename The name of file
     * @return the ProjectFile with the given name, null if it does not exist
     * @exception IOException if the Project cannot be accessed
     */
    @Override
    public ProjectFile findProjectFile(String filename) throws IOException {
        Enumeration iter = m_projectFiles.elements();
        ProjectFile pf;

        while (iter.hasMoreElements()) {
            pf = (ProjectFile) iter.nextElement();
            if (pf.getFilename().equals(filename)) {
                return pf;
            }
        }
        return null;
    }

    /**
     * Retrieve the ProjectFile object from the project
     *
     * @param fileID the ID of the ProjectFile to retrieve
     * @return the ProjectFile object with the given id, null if it does not exist
     * @exception IOException if the ProjectFile cannot be accessed
     */
    @Override
    public ProjectFile getProjectFile(int fileID) throws IOException {
        Enumeration iter = m_projectFiles.elements();
        ProjectFile pf;

        while (iter.hasMoreElements()) {
            pf = (ProjectFile) iter.nextElement();
            if (pf.getFileID() == fileID) {
                return pf;
            }
        }
        return null;
    }

    /**
     * Iterate through the project files
     *
     * @throws java.io.IOException
     * @return Enumeration A list of project files
     */
    @Override
    public Enumeration getProjectFiles() throws IOException {
        return m_projectFiles.elements();
    }

    /**
     * Retrieve the number of project files
     *
     * @return the number of project files
     */
    @Override
    public int getProjectFileCount() throws IOException {
        return m_projectFiles.size();
    }

    /**
     * Delete the ProjectFile from the project
     *
     * @param file the ProjectFile object to remove
     * @exception IOException if the user interface reader cannot be deleted
     */
    @Override
    public void removeProjectFile(ProjectFile file) throws IOException {
        throw new RuntimeException("removeProjectFile() is not supported");

    }

    /**
     * Delete all project files from the project.
     *
     * @exception IOException if the project files cannot be removed
     */
    @Override
    public void removeAllProjectFiles() throws IOException {
        throw new RuntimeException("removeAllProjectFiles() is not supported");
    }

    /**
     * Writes the serialized UI into the active store in chunks of at most
     * ANDROID_CURSOR_MAXIMUM_BYTE bytes, which openData() later merges back together.
     */
    public void save(byte[] data) throws IOException {
        try {
            RecordStore uiStore = RecordStore.openRecordStore(m_uiStoreName, true);
            RecordEnumeration iter = uiStore.enumerateRecords(null, null, false);
            // Existing records are removed so that only the new chunks remain in the store.
            while (iter.hasNextElement()) {
                uiStore.deleteRecord(iter.nextRecordId());
            }

            long totalByteCount = data.length;
            int chunkCount = 0;
            byte[] tempDataToStore = new byte[ANDROID_CURSOR_MAXIMUM_BYTE];

            // The loop writes full chunks while more than one chunk remains. For example, 4500000
            // bytes gives two full 2000000-byte records and then a 500000-byte tail.
            while (totalByteCount > ANDROID_CURSOR_MAXIMUM_BYTE) {
                // The source offset is chunk size times chunks already written, so chunkCount must
                // only be incremented after the copy.
                System.arraycopy(data, ANDROID_CURSOR_MAXIMUM_BYTE * chunkCount, tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
                chunkCount++;
                totalByteCount = totalByteCount - ANDROID_CURSOR_MAXIMUM_BYTE;
                // Existing records were removed above, so every chunk is appended as a new record.
                uiStore.addRecord(tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
            }
            System.gc();
            // The tail is always written, even when its length is zero, so an exact multiple of
            // the chunk size (or empty input) still produces a final record.
            byte[] tempLeftDataToStore = new byte[(int) totalByteCount];
            System.arraycopy(data, ANDROID_CURSOR_MAXIMUM_BYTE * chunkCount, tempLeftDataToStore, 0, tempLeftDataToStore.length);
            uiStore.addRecord(tempLeftDataToStore, 0, tempLeftDataToStore.length);
            System.gc();
            iter.destroy();
            uiStore.closeRecordStore();

        } catch (Throwable ex) {
            throw new IOException("Failed to save User Interface " + m_uiStoreName + ": " + ex.toString());
        }
    }

    /**
     * Same chunking as save(), but it writes to the raw store that copyFromRaw() later promotes.
     */
    public void saveRaw(byte[] data) throws IOException {
        try {
            RecordStore uiStore = RecordStore.openRecordStore(m_rawUIStoreName, true);
            RecordEnumeration iter = uiStore.enumerateRecords(null, null, false);
            // Existing records are removed so that only the new chunks remain in the store.
            while (iter.hasNextElement()) {
                uiStore.deleteRecord(iter.nextRecordId());
            }

            long totalByteCount = data.length;
            int chunkCount = 0;
            byte[] tempDataToStore = new byte[ANDROID_CURSOR_MAXIMUM_BYTE];

            while (totalByteCount > ANDROID_CURSOR_MAXIMUM_BYTE) {
                System.arraycopy(data, ANDROID_CURSOR_MAXIMUM_BYTE * chunkCount, tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
                chunkCount++;
                totalByteCount = totalByteCount - ANDROID_CURSOR_MAXIMUM_BYTE;
                uiStore.addRecord(tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
            }
            System.gc();
            byte[] tempLeftDataToStore = new byte[(int) totalByteCount];
            System.arraycopy(data, ANDROID_CURSOR_MAXIMUM_BYTE * chunkCount, tempLeftDataToStore, 0, tempLeftDataToStore.length);
            uiStore.addRecord(tempLeftDataToStore, 0, tempLeftDataToStore.length);
            System.gc();
            iter.destroy();
            uiStore.closeRecordStore();

        } catch (Throwable ex) {
            throw new IOException("Failed to save User Interface " + m_rawUIStoreName + ": " + ex.toString());
        }
    }

    /**
     * Replaces the active UI with the raw one: every active record is deleted, the raw records are
     * copied over in enumeration order, and then the raw store is deleted. If this fails partway,
     * the active store may be left partly filled while the raw store still exists.
     */
    public void copyFromRaw() throws IOException {
        try {
            // This IOException is caught below and wrapped a second time, so the message contains
            // the store name twice.
            if (!rawExists()) {
                throw new IOException("Failed to save User Interface " + m_uiStoreName + ": " + "download failed");
            }
            // delete active UI
            RecordStore uiStore = RecordStore.openRecordStore(m_uiStoreName, true);
            RecordEnumeration uiIter = uiStore.enumerateRecords(null, null, false);
            while (uiIter.hasNextElement()) {
                uiStore.deleteRecord(uiIter.nextRecordId());
            }
            uiIter.destroy();

            RecordStore rawStore = RecordStore.openRecordStore(m_rawUIStoreName, false);
            RecordEnumeration rawIter = rawStore.enumerateRecords(null, null, false);
            while (rawIter.hasNextElement()) {
                byte[] rawData = rawIter.nextRecord();
                uiStore.addRecord(rawData, 0, rawData.length);
            }
            rawIter.destroy();

            uiStore.closeRecordStore();
            rawStore.closeRecordStore();

            // delete raw UI
            MicroUtils.deleteRecordStore(m_rawUIStoreName);
        } catch (Exception ex) {
            throw new IOException("Failed to save User Interface " + m_uiStoreName + ": " + ex.toString());
        }
    }

    public boolean exists() {
        return MicroUtils.hasRecordStore(m_uiStoreName);
    }

    public boolean rawExists() {
        return MicroUtils.hasRecordStore(m_rawUIStoreName);
    }
}
