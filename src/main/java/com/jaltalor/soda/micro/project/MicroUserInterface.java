package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;

import de.belrovo.polish.android.rms.RecordComparator;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroUserInterface extends UserInterface
{
   private RecordStore m_formGroupStore;
   private RecordStore m_formDefStore;
   private RecordStore m_languagesStore;
   private RecordStore m_projectFilesStore;
   
   private Vector m_formGroups = null;
   private Vector m_formDefs = null;
   private Vector m_languages = null;
   private Vector m_projectFiles = null;

   
   private int m_componentID;
   private MicroClientDevice m_clientDevice;
   private String m_formGroupStoreName;
   private String m_formDefStoreName;
   private String m_languagesStoreName;
   private String m_projectFilesStoreName;
   
   private static final String FORM_GROUP_STORE_SUFFIX = "-FRMGRPS";
   private static final String FORM_DEF_STORE_SUFFIX = "-FRMDEFS";
   private static final String LANGUAGES_STORE_SUFFIX = "-LANGS";
   private static final String PROJECT_FILES_STORE_SUFFIX = "-RESOURCES";
   
   /** Create a new MicroUserInterface object, specifying the component
    * id that this user interface belongs to.
    * 
    * @param componentID Component identifier for this user interface.
    */
   public MicroUserInterface(int componentID, MicroClientDevice clientDevice)
   {
      m_componentID = componentID;
      m_clientDevice = clientDevice;
      
      // Store names take the form componentID plus a fixed suffix, for example 1002-FRMGRPS and
      // 1002-RESOURCES. Each component therefore owns its own four record stores.
      m_formGroupStoreName = m_componentID + FORM_GROUP_STORE_SUFFIX;
      m_formDefStoreName = m_componentID + FORM_DEF_STORE_SUFFIX;
      m_languagesStoreName = m_componentID + LANGUAGES_STORE_SUFFIX;
      m_projectFilesStoreName = m_componentID + PROJECT_FILES_STORE_SUFFIX;
   }
   
   /** Opens a MicroUserInterface for reading and writing. This will create
    * the record stores if they do not already exist in the system.
    * The form group record store name is the componentID appended with the
    * string "-FRMGRPS". eg. for component id 1002, the name of the record store 
    * is 1002-FRMGRPS.
    * @exception IOException Thrown if an error occurs opening the
    * record stores
    * 
    */
   public void open() throws IOException
   {
      try {
         m_formGroupStore = RecordStore.openRecordStore(m_formGroupStoreName, true);
         m_formDefStore = RecordStore.openRecordStore(m_formDefStoreName, true);
         m_languagesStore = RecordStore.openRecordStore(m_languagesStoreName, true);
         m_projectFilesStore = RecordStore.openRecordStore(m_projectFilesStoreName, true);
         
         // Each record type is cached in memory only when its device setting is 1, which is the
         // default. When a cache Vector stays null, the lookup methods below fall back to scanning
         // the record store on every call.
         if (m_clientDevice.getSetting("APP-SETTING-FORMGROUPS-INMEMORY", 1) == 1)
         {
            m_formGroups = new Vector();
            RecordEnumeration iter = m_formGroupStore.enumerateRecords(null, null, false);
            while (iter.hasNextElement())
            {
               MicroFormGroup formGroup = new MicroFormGroup(this);
               formGroup.microDeserialize(iter.nextRecord());
               m_formGroups.addElement(formGroup);  
            }   
            iter.destroy();
            // The cached groups are sorted by order so that getFormGroups() yields them in
            // ascending order. The upper bound is size()-1, which is -1 for an empty store, and
            // quicksort is expected to treat that as an empty range.
            GeneralUtils.quicksort(m_formGroups, (GeneralUtils.Comparator)new FormGroupComparator(),0,m_formGroups.size()-1);
         }
         
         if (m_clientDevice.getSetting("APP-SETTING-FORMS-INMEMORY", 1) == 1)
         {
            m_formDefs = new Vector();
            RecordEnumeration iter = m_formDefStore.enumerateRecords(null, null, false);
            while (iter.hasNextElement())
            {
               FormDef formDef = new FormDef();
               MicroUtils.deserialize(formDef,iter.nextRecord());
               m_formDefs.addElement(formDef);   
            }
            iter.destroy();
         }
         
         if (m_clientDevice.getSetting("APP-SETTING-LANGUAGES-INMEMORY", 1) == 1)
         {
            m_languages = new Vector();
            RecordEnumeration iter = m_languagesStore.enumerateRecords(null, null, false);
            while (iter.hasNextElement())
            {
               Language language = new Language();
               MicroUtils.deserialize(language,iter.nextRecord());
               m_languages.addElement(language); 
            }  
            iter.destroy();
         }
            
         // Project files are always loaded into memory, whatever the settings. The project-file
         // lookups and counts below use m_projectFiles directly and would throw if open() had not
         // run first.
         m_projectFiles = new Vector();
         RecordEnumeration iter = m_projectFilesStore.enumerateRecords(null, null, false);
         while (iter.hasNextElement())
         {
            ProjectFile file = new ProjectFile();
            MicroUtils.deserialize(file,iter.nextRecord());
            m_projectFiles.addElement(file);   
         }
         iter.destroy();         
      } 
      catch (Throwable ex) {
       throw new IOException("Failed to open user interface " + ex.toString());
      }
      
   }
   
   /** Close the record stores
    * 
    * @exception IOException Thrown if any of the record stores cannot
    * be closed
    */ 
   public void close() throws IOException
   {
      // Every store is closed even if an earlier one fails. The failures are collected here and
      // reported together in a single IOException at the end.
      StringBuffer buffer = new StringBuffer();
      
      try {
         // If closeRecordStore throws, the in-memory list for that store is not cleared, because
         // the clearing sits after the close inside the same try block.
         if (m_formGroupStore != null)
            m_formGroupStore.closeRecordStore();
         
         if (m_formGroups != null)
         {
            m_formGroups.removeAllElements();
            m_formGroups = null;
         }
      }
      catch (RecordStoreException ex) {
         buffer.append("Failed to close form groups: " + ex.toString());
      }
      
      try {
         if (m_formDefStore != null)
            m_formDefStore.closeRecordStore();
         
         if (m_formDefs  != null)
         {
            m_formDefs.removeAllElements();
            m_formDefs = null;
         }
      }
      catch (RecordStoreException ex) {
         buffer.append("Failed to close form defs: " + ex.toString());
      }
      
      try {
         if (m_languagesStore != null)
            m_languagesStore.closeRecordStore();
         
         if (m_languages != null)
         {
            m_languages.removeAllElements();
            m_languages = null;
         }
      }
      catch (RecordStoreException ex) {
         buffer.append("Failed to close languages: " + ex.toString());
      }
      
      try {
         if (m_projectFilesStore!= null)
            m_projectFilesStore.closeRecordStore();
         
         if (m_projectFiles != null)
         {
            m_projectFiles.removeAllElements();
            m_projectFiles = null;
         }
      }
      catch (RecordStoreException ex) {
         buffer.append("Failed to close resources: " + ex.toString());
      }
      
      if (buffer.length() > 0)
        throw new IOException("Failed close user interface: " + buffer.toString());
   }
   
   /** Returns the form definitions held in memory.
    * 
    * @return the in-memory form definitions, or null if they are not kept in memory.
    */
   protected Vector getFormDefs()
   {
      return m_formDefs;
   }
   
   public RecordStore getFormGroupStore()
   {
      return m_formGroupStore;
   }
   
   public RecordStore getFormDefStore()
   {
      return m_formDefStore;
   }
   
   /** Deletes the user interface stores from the record store.
    * This method should be called with care as all user interface information
    * will be lost.
    * 
    * @exception IOException Throws IOException if store cannot be deleted
    */
   public void delete() throws IOException
   {
      // Each store is deleted only if it exists, so calling delete repeatedly is harmless. The
      // stores should be closed first, since deleting an open record store fails.
      if (MicroUtils.hasRecordStore(m_formGroupStoreName))
         MicroUtils.deleteRecordStore(m_formGroupStoreName);
      if (MicroUtils.hasRecordStore(m_formDefStoreName))
         MicroUtils.deleteRecordStore(m_formDefStoreName);
      if (MicroUtils.hasRecordStore(m_languagesStoreName))
         MicroUtils.deleteRecordStore(m_languagesStoreName);
      if (MicroUtils.hasRecordStore(m_projectFilesStoreName))
         MicroUtils.deleteRecordStore(m_projectFilesStoreName);
   }
   
   /** Get all the languages supported by this project
    * @exception IOException
    * @return Enumeration of Language
    */	
   public Enumeration getLanguages() throws IOException
   {
      Enumeration enumeration;
	  if (m_languages != null)
      {
         enumeration = m_languages.elements();
      }
      else
      {
         try 
         {
            // Languages are read lazily from the store. The RecordEnumeration is never destroyed
            // by LanguageEnumerator.
            enumeration = new LanguageEnumerator(m_languagesStore.enumerateRecords(null,null,false));
         }
         catch (RecordStoreException rse)
         {
            throw new IOException(rse.getMessage());
         }
      }
      return enumeration;
   }
   
   
   /** Add a language
    * @param lang Language to add
    */	
   public void addLanguage(Language lang) throws IOException
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);   
      // The value 4 is passed to Language.serialize as an argument whose meaning is defined by
      // that method.
      lang.serialize(dos,4);
      
      // The language is written to the store only. The cached m_languages list, if present, is not
      // updated.
      MicroUtils.addRecord(m_languagesStore,baos.toByteArray());
   }
   
   
   /** Delete a language. Not supported; does nothing.
    * @param lang Language to delete
    */	
   public void deleteLanguage(Language lang) throws IOException
   {
   }
   
   /** Get the default language for this project
    *@return Returns the one and only default Language for this project
    *@exception IOException  
    */
   public Language getDefaultLanguage() throws IOException
   {
      // The first language flagged as default is returned. If none is flagged, a new, unsaved
      // English default is created for each call.
      Enumeration languages = getLanguages();
      while (languages.hasMoreElements())
      {
         Language def = (Language)languages.nextElement();
         if (def.isDefault())
         {
            return def;
         }   
      }
      Language def = new Language();
      def.setDefault(true);
      def.setLang("eng");
      def.setName("English");
      
     return def; 
   
   }

   
   /** Set the one and only default language for this project. Not supported; does nothing.
    @param lang The Language to become the default.
    @exception IOException
    */
   public void setDefaultLanguage(Language lang) throws IOException
   {
   }

   /** Delete all languages. Not supported; does nothing.
    *@exception IOException
    */
   public void deleteLanguages() throws IOException
   {
   }

   /** Returns the number of languages in the language table.
   * @exception IOException
   * @return Number of field languages
   */
   public int getLanguageCount() throws IOException
   {
      // When languages are not cached, the count comes from the store with no filter, so it counts
      // every record in that store.
      return (m_languages != null ? m_languages.size() : MicroUtils.getRecordCount(m_languagesStore, null));
   }
   
   /** Get an empty <code>FormGroup</code> object
    */
   public FormGroup newFormGroup()
   {
      return new MicroFormGroup(this);
   }
     
   /** Updates the <code>formGroup</code>. This method removes any
    * existing form group and replaces with the <code>formGroup</code>.
    * @param formGroup the form group to be updated. The record that
    * is updated is retrieved by the form group's unique form group ID value.
    * @exception IOException
    */
   public void setFormGroup(FormGroup formGroup) throws IOException
   {
      // Replacement is implemented as remove-then-append, so the record ID changes. If the append
      // fails, the group is left deleted. Every record with the same form group ID is removed, not
      // just the first one found.
      removeFormGroup(formGroup);
      
      appendFormGroup(formGroup);
   }
   
   /** Add a form group to the user interface. This method
    * does not check to see if the form group's ID already exists.
    * If this is the case, a record with a duplicate form group ID value
    * will be added to the record store.
    * @param formGroup to be added 
    * @exception IOException
    */
   public void appendFormGroup(FormGroup formGroup) throws IOException
   {
      // A MicroFormGroup is required. Only the record store is written, so an in-memory cache
      // loaded by open() does not see the new group until the store is reopened.
      MicroUtils.addRecord(m_formGroupStore, ((MicroFormGroup)formGroup).microSerialize());
   }
   
   /** Retrieve an instance of this <code>FormGroup</code>
    * from the user interface record store.
    * @param FGID the form group identifier that is unique for this user interface
    * @return FormGroup object
    * @exception IOException Thrown when the <code>formGroupID</code> cannot be found.
    */
   public FormGroup getFormGroup(int FGID) throws IOException
   {
      FormGroup group;
      
		if (m_formGroups != null)
		{
		   Enumeration iter = m_formGroups.elements();
			while (iter.hasMoreElements())
			{
				group = (FormGroup)iter.nextElement();
				if (group.getFormGroupID() == FGID)
				{
					return group;
				}
			}
			// The cached path throws when the ID is missing. The store path relies on
			// MicroUtils.getRecord to signal a miss.
			throw new IOException("Form group " + FGID + " not found");
		}
		else
      {
         MicroFormGroup microGroup = new MicroFormGroup(this);
         group = microGroup;
         microGroup.microDeserialize(MicroUtils.getRecord(m_formGroupStore, 
               new FormGroupIDFilter(FGID)));
      }
      
      return group;
   }
   
   /** Retrieve an instance of this <code>FormGroup</code> from the
    * user interface record store.
    * @param FGID the form group identifier that is unique for this user interface
    * @return FormGroup object or null if the <code>formGroupID</code> does not exist
    */   
   public FormGroup findFormGroup(int FGID) throws IOException
   {
      FormGroup group;
		if (m_formGroups != null)
      {
         Enumeration iter = m_formGroups.elements();
         while (iter.hasMoreElements())
         {
            group = (FormGroup)iter.nextElement();
            if (group.getFormGroupID() == FGID)
            {
               return group;
            }
         }
         return null;            
      }
      else
      {
         // A negative record ID means that no record matched.
         int recordID = MicroUtils.findRecord(m_formGroupStore, new FormGroupIDFilter(FGID));
         if (recordID >= 0)
         {
            MicroFormGroup microGroup = new MicroFormGroup(this);
            group = microGroup;
            microGroup.microDeserialize(MicroUtils.getRecord(m_formGroupStore,
                     recordID));
            
            return group;
         }
         else
         {
            return null;
         }
      }
   }
   
   /** Retrieve a <code>FormGroup</code> object by its alias value
    * 
    * @param alias the form group alias
    * @return FormGroup object
    * @exception IOException Thrown when alias not found, or error occurred
    * retrieving the form group object
    */
   public FormGroup getFormGroupByAlias(String alias) throws IOException
   {
   	FormGroup group;
		if (m_formGroups != null)
		{
			Enumeration formGroups = m_formGroups.elements();
			while (formGroups.hasMoreElements())
			{
				group = (FormGroup)formGroups.nextElement();
				if (alias.equalsIgnoreCase(group.getAlias()))
				{
					return group;
				}
			}
			throw new IOException("Form group alias " + alias + " not found");
		}
		else
      {
         MicroFormGroup microGroup = new MicroFormGroup(this);
         group = microGroup;
         microGroup.microDeserialize(MicroUtils.getRecord(m_formGroupStore, 
                  new FormGroupAliasFilter(alias)));
         
         return group;
      }
   }
   
   /** Find a <code>FormGroup</code> object based on its alias value.
    * A null object is returned if the item is not found.
    * 
    * @param alias The alias of the form group to be retrieved.
    * @return the FormGroup with an alias of <code>alias</code>, or null
    */ 
   public FormGroup findFormGroup(String alias) throws IOException
   {
      FormGroup group;
		if (m_formGroups != null)
      {
         Enumeration formGroups = m_formGroups.elements();
         while (formGroups.hasMoreElements())
         {
            group = (FormGroup)formGroups.nextElement();
            if (alias.equalsIgnoreCase(group.getAlias()))
            {
               return group;
            }
         }   
         return null;         
      }
      else
      {
         int recordID = MicroUtils.findRecord(m_formGroupStore, new FormGroupAliasFilter(alias));
         if (recordID >= 0)
         {
            MicroFormGroup microGroup = new MicroFormGroup(this);
            group = microGroup;
            // The filter is applied again instead of using the recordID just found, so the store
            // is scanned twice.
            microGroup.microDeserialize(MicroUtils.getRecord(m_formGroupStore,
                     new FormGroupAliasFilter(alias)));
            
            return group;
         }
         else
         {
            return null;
         }
      }
   }

   /** Retrieves a <code>FormGroup</code> by its order
    * 
    * @param order the form group order
    * @return FormGroup object containing a form with the formOrder of
    * <code>order</code>
    */
   public FormGroup getFormGroupByOrder(int order) throws IOException
   {
      FormGroup group;
		if (m_formGroups != null)
		{
			Enumeration formGroups = m_formGroups.elements();
			while (formGroups.hasMoreElements())
			{
				group = (FormGroup)formGroups.nextElement();
				if (group.getOrder() == order)
				{
					return group;
				}
			}
			throw new IOException("Form group order " + order + " not found");
		}
		else
      {
         MicroFormGroup microGroup = new MicroFormGroup(this);
         group = microGroup;
         microGroup.microDeserialize(MicroUtils.getRecord(m_formGroupStore, 
                  new FormGroupOrderFilter(order)));
      }
   
      return group;
   }
   
   public FormDef findForm(int FID) throws IOException
   {
      FormDef def;
		if (m_formDefs != null)
		{
			Enumeration iter = m_formDefs.elements();
			while (iter.hasMoreElements())
			{
				def = (FormDef)iter.nextElement();
				if (def.getFormID() == FID)
				{
					return def;
				}
			}
			return null;
		}
		else
      {
         int recID = MicroUtils.findRecord(m_formDefStore,new FormIDFilter(FID));   
         if (recID >= 0)
         {
            def = new FormDef();         
            MicroUtils.deserialize(def, MicroUtils.getRecord(m_formDefStore, recID));
         }
         else
         {
            return null;
         }
      }
   
      return def;
   }
   
   public FormDef findForm(String alias) throws IOException
   {
      FormDef def;
		if (m_formDefs != null)
		{
			Enumeration iter = m_formDefs.elements();
			while (iter.hasMoreElements())
			{
				def = (FormDef)iter.nextElement();
				// This throws NullPointerException if a cached form has a null alias.
				if (def.getAlias().equalsIgnoreCase(alias))
				{
					return def;
				}
			}
			return null;
		}
		else
      {
         int recID = MicroUtils.findRecord(m_formDefStore, new FormAliasFilter(alias));      
         if (recID >= 0)
         {
            def = new FormDef();
            MicroUtils.deserialize(def,MicroUtils.getRecord(m_formDefStore, recID));
         }
         else
         {
            return null;
         }
      }
   
      return def;
   }
   
   /** Removes a <code>FormGroup</code> object from the user interface.
    * 
    * @param formGroup the form group to be removed, matched by its ID.
    */
   public void removeFormGroup(FormGroup formGroup) throws IOException
   {
      MicroUtils.removeRecords(m_formGroupStore, 
            new FormGroupIDFilter(formGroup.getFormGroupID()));
   }
   
   /**
    * @return A list of form groups
    *
    */
   public Enumeration getFormGroups() throws IOException
   {
      Enumeration enumeration;
		
      if (m_formGroups != null)
      {
         enumeration = m_formGroups.elements();
      }
      else
      {
         try {
            Vector formGroups = new Vector();
            
            RecordEnumeration records = m_formGroupStore.enumerateRecords(null, new FormGroupRecordComparator(), false);
            while (records.hasNextElement())
            {
               MicroFormGroup formGroup = new MicroFormGroup(this);
               formGroup.microDeserialize(records.nextRecord());
               
               formGroups.addElement(formGroup);
            }
            records.destroy();
            
            // The group list is sorted in memory by order even though the enumeration already used
            // FormGroupRecordComparator. Both paths therefore return groups in ascending order,
            // just like the cached list built in open().
            GeneralUtils.quicksort(formGroups, (GeneralUtils.Comparator)new FormGroupComparator(),0,formGroups.size()-1);
            
            enumeration = formGroups.elements();
         } 
         catch (Throwable rse)
         {
            throw new IOException(rse.getMessage());
         }
      }
      
      return enumeration;
   }
   
   	/** Returns the number of form groups in the user interface.
    * @exception IOException
    * @return Number of form groups
    */
    public int getFormGroupCount() throws IOException
    {
       return (m_formGroups != null ? m_formGroups.size() : MicroUtils.getRecordCount(m_formGroupStore, null));
    }


   public boolean hasFormGroup(int FGID) throws IOException
   {
      // Found defaults to true and is cleared only on a miss, for both the cached path and the
      // store path.
      boolean found = true;
		if (m_formGroups != null)
		{
			if (findFormGroup(FGID) == null)
         {
            found = false;
         }
		}
		else
      {
         // MicroUtils.findRecord reports a miss as a negative ID, and any value of -1 or below is
         // treated as not found.
         if (MicroUtils.findRecord(m_formGroupStore, new FormGroupIDFilter(FGID)) <= -1)
         {
            found = false;
         }
      }
      
      return found;
   }
   
   public boolean hasFormGroup(String alias) throws IOException
   {
   	boolean found = true;
		if (m_formGroups != null)
		{
			if (findFormGroup(alias) == null)
         {
            found = false;
         }
		}
		else
      {
         if (MicroUtils.findRecord(m_formGroupStore, new FormGroupAliasFilter(alias)) <= -1)
         {
            found = false;
         }
      }
      
      return found;
   }
   
   
   /** Retrieve the component identifier for this interface
    * @return Component ID of this interface
    */
   public int getComponentID()
   {
      return m_componentID;    
   }
   
   /** Adds a ProjectFile to the project
    @param file ProjectFile 
    */
   public void addProjectFile(ProjectFile file) throws IOException
   {
      // The file is written to the store only. m_projectFiles is not updated, so findProjectFile
      // does not see it until the store is reopened.
      MicroUtils.addRecord(m_projectFilesStore, file);
   }
   
   /** Finds a ProjectFile by filename
    @param name Name of file
    @return If found the file, otherwise null
    */
   public ProjectFile findProjectFile(String name)
   {
      Enumeration iter = m_projectFiles.elements();
      while (iter.hasMoreElements())
      {
         ProjectFile file = (ProjectFile)iter.nextElement();
         // Filename matching here is case sensitive, unlike the alias lookups.
         if (file.getFilename().equals(name))
         {
            return file;
         }   
      }   
      return null;
   }
   
   /** Retrieves a ProjectFile by its file ID.
   @param fileID Assigned fileID 
   @return ProjectFile if found, otherwise null
   @see ProjectFile.getFileID
   */
   
   public ProjectFile getProjectFile(int fileID) throws IOException
   {
      Enumeration iter = m_projectFiles.elements();
      while (iter.hasMoreElements())
      {
         ProjectFile file = (ProjectFile)iter.nextElement();
         if (file.getFileID() == fileID)
         {
            return file;
         }   
      }   
      return null;
   }
   
   /** Get the project files in this project */
   public Enumeration getProjectFiles() throws IOException
   {
      return m_projectFiles.elements();
   }
   
   /** Get the number of project files in this project */
   public int getProjectFileCount() throws IOException
   {
      return m_projectFiles.size();
   }
   /** Remove this project file */
   public void removeProjectFile(ProjectFile file) throws IOException
   {
      // Removal affects only the in-memory list. The record store is left unchanged.
      m_projectFiles.removeElement(file);
   }
   /** Remove all project files */
   public void removeAllProjectFiles() throws IOException
   {
      m_projectFiles.removeAllElements();
   }
   
   
   public boolean exists() throws IOException
   {
      // Existence is judged only by the form group store. The other three stores are not checked.
      return MicroUtils.hasRecordStore(m_formGroupStoreName);
   }
   
   public int getTaskID()
   {
      return 0;
   }   

   /**********************************************************************
    *  Utility classes required for this class 
    ******************************************************************* */
      
   private static class FormGroupComparator implements GeneralUtils.Comparator
   {
   /**
   * Compare the order of one form group to another
   **/
      public int compare(Object x, Object y)
      {
         MicroFormGroup formGroup1 = (MicroFormGroup)x;
         MicroFormGroup formGroup2  = (MicroFormGroup)y;
      
         // Subtraction can overflow when the order values are far apart, for example
         // Integer.MIN_VALUE and 1. This is only safe while orders stay within a modest range.
         return formGroup1.getOrder() - formGroup2.getOrder();
      }
   }
   
   /** Finds a record by form group ID
    */	
   private class FormGroupIDFilter implements RecordFilter
   {
      private int m_FGID;
   
      public FormGroupIDFilter(int FGID)
      {
         m_FGID = FGID;
      }
   
      public boolean matches(byte[] candidate)
      {
         boolean result = false;
         
         try {
            MicroFormGroup formGroup = new MicroFormGroup(MicroUserInterface.this);
            formGroup.microDeserialize(candidate);
         
            // A record that cannot be deserialized never matches, so corrupt records are skipped
            // by ID, alias and order lookups instead of failing them.
            if (formGroup.getFormGroupID() == m_FGID)
               result = true;
         } catch (IOException ex)
         {
            result = false;
         }
         
         return result;
      }
   }

   /** Finds a record by form group alias
    */
   private class FormGroupAliasFilter implements RecordFilter
   {
      private String m_alias;
   
      public FormGroupAliasFilter(String alias)
      {
         m_alias = alias;
      }
   
      public boolean matches(byte[] candidate)
      {
         boolean result = false;
         
         try {
            MicroFormGroup formGroup = new MicroFormGroup(MicroUserInterface.this);
            formGroup.microDeserialize(candidate);
         
            result = formGroup.getAlias().equalsIgnoreCase(m_alias);
         } catch (IOException ex)
         {
            result = false;
         }
         
         return result;
      }
   }
   
   /** Finds a record by form group order
    */
   private class FormGroupOrderFilter implements RecordFilter
   {
      private int m_order;
   
      public FormGroupOrderFilter(int order)
      {
         m_order = order;
      }
   
      public boolean matches(byte[] candidate)
      {
         boolean result = false;
         
         try {
            MicroFormGroup formGroup = new MicroFormGroup(MicroUserInterface.this);
            formGroup.microDeserialize(candidate);
         
            if (formGroup.getOrder() == m_order)
               result = true;
         } catch (IOException ex)
         {
            result = false;
         }
         
         return result;
      }
   }
   /**  Comparator class compares one form group order to another
    */	
   private class FormGroupRecordComparator implements RecordComparator
   {
      public FormGroupRecordComparator()
      {
      }
   
      public int compare(byte[] rec1, byte[] rec2)
      {
         int result = RecordComparator.FOLLOWS;
         try {
            MicroFormGroup formGroup1 = new MicroFormGroup(MicroUserInterface.this);
            formGroup1.microDeserialize(rec1);
            
            MicroFormGroup formGroup2 = new MicroFormGroup(MicroUserInterface.this);
            formGroup2.microDeserialize(rec2);
            
            // Records that fail to deserialize are reported as FOLLOWS, so a corrupt record sorts
            // after valid ones rather than aborting the enumeration.
            if (formGroup1.getOrder() > formGroup2.getOrder())
            {
               result = 1;
            }
            else
            {
               result = (formGroup1.getOrder() < formGroup2.getOrder() ? RecordComparator.PRECEDES :
                     RecordComparator.EQUIVALENT);
            }   
         } catch (IOException ex)
         {
            result = FOLLOWS;
         } 
         
         return result;   
      }
   }
   
   public class FormIDFilter implements RecordFilter
   {
      int m_FID;
      
      public FormIDFilter(int FID)
      {
         m_FID = FID;
      }
      
      public boolean matches(byte[] candidate)
      {
         boolean result = false;
         try 
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
            // FormIDFilter reads the raw record bytes instead of deserializing a whole FormDef, so
            // it depends on the serialized layout: two leading ints, then the form ID as the third
            // int. If the FormDef serialization order changes, this filter silently stops
            // matching.
            dis.readInt();
            dis.readInt();
            int formID = dis.readInt();
            if (formID == m_FID)
               result = true;
         }
         catch (IOException ex) 
         {
            // Unreadable record: treat as no match
         }
         
         return result;
      }
   }
   
   public class FormAliasFilter implements RecordFilter
   {
      String m_alias;
      
      public FormAliasFilter(String alias)
      {
         m_alias = alias;
      }
      
      public boolean matches(byte[] candidate)
      {
         boolean result = false;
         try 
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
            // FormAliasFilter assumes four leading ints before the alias, which is written as a
            // modified-UTF string. Any change to the FormDef field order must be mirrored here and
            // in FormIDFilter.
            dis.readInt();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            String alias = dis.readUTF();
            // The alias is compared without regard to case, matching findForm(String) on the
            // in-memory path. A null alias in the filter would throw here instead of reporting no
            // match.
            if (m_alias.equalsIgnoreCase(alias))
               result = true;
         }
         catch (IOException ex) 
         {
            // Unreadable record: treat as no match
         }
         
         return result;
      }
   }

   
   public class LanguageEnumerator implements Enumeration
   {
   	private RecordEnumeration m_records;

   	public LanguageEnumerator(RecordEnumeration records)
   	{
   		m_records = records;
   	}

   	public boolean hasMoreElements()
   	{
   		return m_records.hasNextElement();   		
   	}

   	public Object nextElement()
   	{
   		Language language;

   		try 
   		{
   			language = new Language();
   			language.deserialize(new DataInputStream(new ByteArrayInputStream(m_records.nextRecord())));
   		} 
   		catch(Exception e)
   		{
   			// A record that fails to deserialize yields null instead of an exception, so callers
   			// such as getDefaultLanguage would throw on a null element.
   			language = null;
   		}
   		return language;
   	}
   }
}
