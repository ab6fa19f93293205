/*
 * Stores response files and project files as records in record stores. Each content store is
 * paired with a reference store whose records map identifying keys to the content record ID.
 * Response files use one pair of stores per project ID and client ID, keyed by variable ID and
 * variable index. Project files use fixed stores keyed by file ID and revision, with a separate
 * temporary pair. Each lookup enumerates the reference store with a filter that deserializes every
 * candidate, then opens a connection on the referenced content record. The backcheck, migration
 * and space-check methods do nothing or return fixed values.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.helper.ResourcesHelper;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class implements the notion of a storage hierarchy on top of RecordStores.
 * The structure is actually very "flat": each record within a RecordStore corresponds
 * to the contents of a file.
 * 
 * For the file connection, a RecordStore is used to contain all files of the same type, 
 * such as response files or project files. Each RecordStore record is the contents of a 
 * file. Since files can have all sorts of identifying information, we need to store the 
 * identifying information along with a reference to the associated file (embodied by a 
 * RecordStore record ID).
 * 
 * The "metadata" about the file contents is put into a separate reference RecordStore,
 * which is associated with the RecordStore containing the files themselves.
 */
public class MicroClientRMSDataSource implements ClientDataSource {
  // Response file stores are named by projectID and clientID. Files within them are
  // identified by variableID and variable index.
  private static final String RESPONSE_FILE_REFERENCE_STORE_SUFFIX = "-FILE-REFS";
  /**
   * For project 12 and client 34 the stores are named "12-34-FILES" and "12-34-FILE-REFS".
   */
  private static final String RESPONSE_FILE_STORE_SUFFIX = "-FILES";
  
  // Project files are identified by fileID and revision. 
  private static final String PROJECT_FILES_REFERENCE_STORE = "SODA-PROJECT-FILE-REFERNCES";
  private static final String PROJECT_FILES_STORE = "SODA-PROJECT-FILES";

  /**
   * Used only by createTempProjectFile, so temporary files never show up in the lookups on the
   * main project stores.
   */
  private static final String TEMP_PROJECT_FILES_REFERENCE_STORE = "SODA-TEMP-PROJECT-FILE-REFERNCES";
  private static final String TEMP_PROJECT_FILES_STORE = "SODA-TEMP-PROJECT-FILES";
  
  public MicroClientRMSDataSource() {}

  /**
   * A reference is encoded as five big-endian ints, 20 bytes in all, and microSerialize and
   * microDeserialize must keep the same field order. recordID stays -1 and variableIndex stays 1
   * until they are assigned.
   */
  static private class ResponseFileRef implements MicroStorageObject {
    public int projectID = 0;
    public int responseClientID = 0;
    public int variableID = 0;
    public int variableIndex = 1;
    public int recordID = -1;
    
    public byte[] microSerialize() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(projectID);
      dos.writeInt(responseClientID);
      dos.writeInt(variableID);
      dos.writeInt(variableIndex);
      dos.writeInt(recordID);
      return baos.toByteArray();
    }

    public void microDeserialize(byte[] record) throws IOException {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
      projectID = dis.readInt();
      responseClientID = dis.readInt();
      variableID = dis.readInt();
      variableIndex = dis.readInt();
      recordID = dis.readInt();
    }
  }

  /**
   * The file store is named <projectID>-<clientID> for the response. The file only contains the
   * response file contents. 
   * 
   * A reference record store links the variable to the file's recordID.
   */
  public ClientFileConnection openResponseFile(Response response, Variable variable, boolean create) throws IOException {
    try {
      RMSClientFileConnection file = null;
      // Opening with create true means a missing store is created empty; its enumeration then
      // finds nothing and falls through to the create branch or to the exception.
      RecordStore responseFileRefStore = RecordStore.openRecordStore(responseFileRefStore(response), true);
      RecordEnumeration iter = responseFileRefStore.enumerateRecords(new ResponseFileFilter(variable), null, false);
      // Only the first matching reference is used, and any duplicates are ignored.
      if (iter.hasNextElement()) {
        ResponseFileRef fileRef = new ResponseFileRef() ;
        fileRef.microDeserialize(iter.nextRecord());
        // The content store opened here belongs to the returned connection and is not closed in
        // this method.
        file = new RMSClientFileConnection(RecordStore.openRecordStore(responseFileStore(response), true), 
            fileRef.recordID);
      } else if (create) {
        ResponseFileRef fileRef = new ResponseFileRef();
        fileRef.projectID = response.getProjectID();
        fileRef.responseClientID = response.getClientID();
        fileRef.variableID = variable.getVariableID();
        fileRef.variableIndex = variable.getIndex();
        // Create the file
        RecordStore responseFileStore = RecordStore.openRecordStore(responseFileStore(response), true);
        // The empty content record is added before the reference, because the reference must carry
        // the content record's ID.
        int recordID = responseFileStore.addRecord(new byte[0], 0, 0);
        fileRef.recordID = recordID;
        // Create its reference
        byte[] record = fileRef.microSerialize();
        responseFileRefStore.addRecord(record, 0, record.length);
        // Now open the file
        file = new RMSClientFileConnection(responseFileStore, fileRef.recordID);
      }
      iter.destroy();
      responseFileRefStore.closeRecordStore();
      if (file == null) {
        // Reached only when no reference matches and create is false.
        throw new IOException("Response file " + variable.asString() + " does not exist");
      }
      return file;
    } catch (RecordStoreException rse) {
      // The RecordStoreException becomes an IOException that keeps only its message.
      throw new IOException(rse.getMessage());
    }
  }

  private static String responseFileRefStore(Response response) {
    return response.getProjectID() + "-" + response.getClientID() + RESPONSE_FILE_REFERENCE_STORE_SUFFIX;
  }
  
  private static String responseFileStore(Response response) {
    return response.getProjectID() + "-" + response.getClientID() + RESPONSE_FILE_STORE_SUFFIX;
  }
  
  public boolean hasResponseFile(Response response, Variable variable) throws IOException {
    try {
      RecordStore responseFileRefStore = RecordStore.openRecordStore(responseFileRefStore(response), true);
      RecordEnumeration iter = responseFileRefStore.enumerateRecords(new ResponseFileFilter(variable), null, false);
      // True as soon as at least one reference matches the variable ID and index.
      boolean result = iter.hasNextElement();
      iter.destroy();
      responseFileRefStore.closeRecordStore();
      return result;
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    }
  }

  // Returns 0 when the response file does not exist
  public long getResponseFileSize(Response response, Variable variable) throws IOException {
    // Stays 0 when no reference matches, so a missing file and an empty file both report 0.
    long fileSize = 0;
    RMSClientFileConnection file = null;
    try {
      RecordStore responseFileRefStore = RecordStore.openRecordStore(responseFileRefStore(response), true);
      RecordEnumeration iter = responseFileRefStore.enumerateRecords(new ResponseFileFilter(variable), null, false);
      if (iter.hasNextElement()) {
        ResponseFileRef fileRef = new ResponseFileRef() ;
        fileRef.microDeserialize(iter.nextRecord());
        file = new RMSClientFileConnection(RecordStore.openRecordStore(responseFileStore(response), true), 
            fileRef.recordID);
        fileSize = file.fileSize();
      }
      iter.destroy();
      responseFileRefStore.closeRecordStore();
      return fileSize;
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    } finally {
      // The connection is closed even if fileSize throws.
      if (file != null) {
        file.close();
      }
    }
  }

  public void deleteResponseFile(Response response, Variable variable) throws IOException {
    try {
      RecordStore responseFileRefStore = RecordStore.openRecordStore(responseFileRefStore(response), true);
      RecordStore responseFileStore = RecordStore.openRecordStore(responseFileStore(response), true);
      RecordEnumeration iter = responseFileRefStore.enumerateRecords(new ResponseFileFilter(variable), null, false);
      // Every matching reference is removed, duplicates included, and each one takes its content
      // record with it.
      while (iter.hasNextElement()) {
        // The reference's own record ID is needed for its deletion, so the ID is fetched and the
        // record is then read by that ID.
        int refRecordID = iter.nextRecordId();
        ResponseFileRef fileRef = new ResponseFileRef();
        fileRef.microDeserialize(responseFileRefStore.getRecord(refRecordID));
        // Delete the file
        responseFileStore.deleteRecord(fileRef.recordID);
        // And delete the reference
        responseFileRefStore.deleteRecord(refRecordID);
      }
      iter.destroy();
      responseFileStore.closeRecordStore();
      responseFileRefStore.closeRecordStore();
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    }
  }

  public void deleteResponseFiles(Response response) throws IOException {
      
      // Drops both whole stores for this response, the content store before the reference store.
      MicroUtils.deleteRecordStore(responseFileStore(response));
      MicroUtils.deleteRecordStore(responseFileRefStore(response));

  }

  public Vector getResponseFiles(Response response, Variables vars) throws IOException {
    try {
      Vector fileVars = new Vector();
      RecordStore responseFileRefStore = RecordStore.openRecordStore(responseFileRefStore(response), true);
      RecordEnumeration iter = responseFileRefStore.enumerateRecords(null, null, false);
      while (iter.hasNextElement()) {
        ResponseFileRef fileRef = new ResponseFileRef();
        fileRef.microDeserialize(iter.nextRecord());
        // The result of findVariable is added unchanged, one element per reference in enumeration
        // order.
        Variable variable = vars.findVariable(fileRef.variableID, fileRef.variableIndex);
        fileVars.addElement(variable);
      }
      iter.destroy();
      responseFileRefStore.closeRecordStore();
      return fileVars;
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    }
  }

  /**
   * A reference is encoded as an int file ID, an int revision, a modified-UTF-8 file name and an
   * int record ID, in that order.
   */
  static private class ProjectFileRef {
    public int fileID = 0;
    public int revision = 0;
    public int recordID = -1;
    public String fileName = "";
    
    public byte[] microSerialize() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(fileID);
      dos.writeInt(revision);
      dos.writeUTF(fileName);
      dos.writeInt(recordID);
      return baos.toByteArray();
    }

    public void microDeserialize(byte[] record) throws IOException {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
      fileID = dis.readInt();
      revision = dis.readInt();
      fileName = dis.readUTF();
      recordID = dis.readInt();
    }
  }

  private static class ProjectFileRevisionReferenceFilter implements RecordFilter {
    private int fileID, revision;
    public ProjectFileRevisionReferenceFilter(ProjectFile projectFile) {
      fileID = projectFile.getFileID();
      revision = projectFile.getRevision();
    }
    
    /**
     * Matches on file ID and revision only, and the file name is ignored. A record that cannot be
     * decoded raises IllegalArgumentException out of the enumeration.
     */
    public boolean matches(byte[] candidate) {
      try {
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.microDeserialize(candidate);
        return (fileRef.fileID == fileID && 
            fileRef.revision == revision);
      } catch (Exception e) {
        throw new IllegalArgumentException("Not a file reference record");
      }
    }
  }

  public void migrateOldProjectFiles() throws IOException {
  }

  public ClientFileConnection createTempProjectFile(ProjectFile projectFile) throws IOException {
    try {
      // The temporary reference store is closed below, but the temporary content store stays open
      // for the returned connection.
      RecordStore tempProjectFileRefStore = RecordStore.openRecordStore(TEMP_PROJECT_FILES_REFERENCE_STORE, true);
      RecordEnumeration iter = tempProjectFileRefStore.enumerateRecords(new ProjectFileRevisionReferenceFilter(projectFile), null, false);
      RecordStore tempProjectFileStore = RecordStore.openRecordStore(TEMP_PROJECT_FILES_STORE, true);
      RMSClientFileConnection file;
      if (iter.hasNextElement()) {
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.microDeserialize(iter.nextRecord());
        // An existing temporary file is truncated to zero bytes in its current record. Repeated
        // calls for the same file ID and revision therefore reuse one record.
        tempProjectFileStore.setRecord(fileRef.recordID, new byte[0], 0, 0);
        file = new RMSClientFileConnection(tempProjectFileStore, fileRef.recordID);
      } else {
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.fileName = projectFile.getFilename();
        fileRef.fileID = projectFile.getFileID();
        fileRef.revision = projectFile.getRevision();
        
        // A null buffer with zero length creates an empty content record whose ID the new
        // reference stores.
        int recordID = tempProjectFileStore.addRecord(null, 0, 0);
        fileRef.recordID = recordID;
        
        byte[] record = fileRef.microSerialize();
        tempProjectFileRefStore.addRecord(record, 0, record.length);
        
        file = new RMSClientFileConnection(tempProjectFileStore, fileRef.recordID);
      }
      iter.destroy();
      tempProjectFileRefStore.closeRecordStore();
      if (file == null) {
        throw new IOException("Project file " + projectFile.getFilename() + " does not exist");
      }
      return file;
    } catch (RecordStoreException e) {
      throw new IOException(e.getMessage());
    }
  }

  public ClientFileConnection openProjectFile(ProjectFile projectFile, boolean create) throws IOException {
    try {
      RMSClientFileConnection file = null;
      RecordStore projectFileRefStore = RecordStore.openRecordStore(PROJECT_FILES_REFERENCE_STORE, true);
      // The lookup follows the same pattern as openResponseFile but uses the fixed project stores
      // and the file ID and revision filter.
      RecordEnumeration iter = projectFileRefStore.enumerateRecords(new ProjectFileRevisionReferenceFilter(projectFile), null, false);
      if (iter.hasNextElement()) {
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.microDeserialize(iter.nextRecord());
        file = new RMSClientFileConnection(RecordStore.openRecordStore(PROJECT_FILES_STORE, true), 
            fileRef.recordID);
      } else if (create){
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.fileName = projectFile.getFilename();
        fileRef.fileID = projectFile.getFileID();
        fileRef.revision = projectFile.getRevision();
        
        RecordStore projectFileStore = RecordStore.openRecordStore(PROJECT_FILES_STORE, true);
        int recordID = projectFileStore.addRecord(null, 0, 0);
        fileRef.recordID = recordID;
        
        byte[] record = fileRef.microSerialize();
        // The reference is written only after the content record exists, so it never points to an
        // unassigned record ID.
        projectFileRefStore.addRecord(record, 0, record.length);
        
        file = new RMSClientFileConnection(projectFileStore, fileRef.recordID);
      }
      iter.destroy();
      projectFileRefStore.closeRecordStore();
      if (file == null) {
        throw new IOException("Project file " + projectFile.getFilename() + " does not exist");
      }
      return file;
    } catch (RecordStoreException e) {
      throw new IOException(e.getMessage());
    }
  }

  public boolean hasProjectFile(ProjectFile file) throws IOException {
    try {
      RecordStore projectFileRefStore = RecordStore.openRecordStore(PROJECT_FILES_REFERENCE_STORE, true);
      RecordEnumeration iter = projectFileRefStore.enumerateRecords(new ProjectFileRevisionReferenceFilter(file), null, false);
      boolean result = iter.hasNextElement();
      iter.destroy();
      projectFileRefStore.closeRecordStore();
      return result;
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    }
  }

  public void deleteProjectFile(ProjectFile file) throws IOException {
    try {
      RecordStore projectFileRefStore = RecordStore.openRecordStore(PROJECT_FILES_REFERENCE_STORE, true);
      RecordStore fileStore = RecordStore.openRecordStore(PROJECT_FILES_STORE, true);
      // The same revision may be referenced more than once, and the loop deletes every match along
      // with its content record.
      RecordEnumeration iter = projectFileRefStore.enumerateRecords(new ProjectFileRevisionReferenceFilter(file), null, false);
      while (iter.hasNextElement()) {
        int refRecordID = iter.nextRecordId();
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.microDeserialize(projectFileRefStore.getRecord(refRecordID));
        // Delete the file
        fileStore.deleteRecord(fileRef.recordID);
        // And delete the reference
        projectFileRefStore.deleteRecord(refRecordID);
      }
      iter.destroy();
      projectFileRefStore.closeRecordStore();
      fileStore.closeRecordStore();
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    }
  }

  public Vector getProjectFiles() throws IOException {
    try {
      Vector projectFiles = new Vector();
      RecordStore projectFileRefStore = RecordStore.openRecordStore(PROJECT_FILES_REFERENCE_STORE, true);
      RecordEnumeration iter = projectFileRefStore.enumerateRecords(null, null, false);
      while (iter.hasNextElement()) {
        ProjectFileRef fileRef = new ProjectFileRef();
        fileRef.microDeserialize(iter.nextRecord());
        // Each ProjectFile is rebuilt from its reference alone, with file ID, revision and name,
        // and no content is read.
        ProjectFile projectFile = new ProjectFile();
        projectFile.setFileID(fileRef.fileID);
        projectFile.setRevision(fileRef.revision);
        projectFile.setFilename(fileRef.fileName);
        projectFiles.addElement(projectFile);
      }
      iter.destroy();
      projectFileRefStore.closeRecordStore();
      return projectFiles;
    } catch (RecordStoreException rse) {
      throw new IOException(rse.getMessage());
    }
  }

  public boolean checkExternalStorageMigrationAvailable() throws IOException {
    return false;
  }

  public void migrateExternalStorage() throws IOException {
  }

  public boolean checkSystemFileExist(String filename) {
    boolean exists = false;
    try
    {
      // Existence is judged only by the lookup not throwing, and the returned stream is never
      // read.
      ResourcesHelper.getResourceAsStream(getClass(), "/" + filename);
      exists = true;
    }
    catch (Exception e)
    {
      // ignore error
    }
    return exists;
  }

  public boolean copySystemFile(ProjectFile file) {
    // Starts true and turns false on any exception, whether it comes from opening, reading or
    // writing.
    boolean copied = true;
    try {
      ClientFileConnection targetFile = openProjectFile(file, true);
      OutputStream out = targetFile.openOutputStream();
      InputStream in = ResourcesHelper.getResourceAsStream(getClass(), "/" + file.getFilename());
      try {
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks for as long as the resource stream reports available bytes.
        while (in.available() > 0) {
          int copiedCount = in.read(buffer);
          out.write(buffer, 0, copiedCount);
        }
      } finally {
        // The output stream and then the connection are closed even when the copy fails.
        out.close();
        targetFile.close();
      }
    } catch (Exception e) {
      copied = false;
    }
    return copied;
  }
  
  /**
   * Only the variable ID and index are compared, because the project and client already choose
   * which reference store is searched.
   */
  private static class ResponseFileFilter implements RecordFilter {
    private int variableID, index;
    public ResponseFileFilter(Variable variable) {
      variableID = variable.getVariableID();
      index = variable.getIndex();
    }
    
    public boolean matches(byte[] candidate) {
      try {
        ResponseFileRef fileRef = new ResponseFileRef();
        fileRef.microDeserialize(candidate);
        return (fileRef.variableID == variableID && 
            fileRef.variableIndex == index);
      } catch (Exception e) {
        // An undecodable reference record surfaces as IllegalArgumentException during enumeration.
        throw new IllegalArgumentException("Not a file reference record");
      }
    }
  }

  public void migrateOldResponseFiles() throws IOException {
  }

  public boolean checkInternalStorageEnoughSpace() {
    // Reports enough space whatever is stored.
    return true;
  }

  public String fileBackcheckURL(Response response, Variable variable) {
      // Backcheck operations are not backed by record stores here: the URL is empty, the open
      // returns null and the existence check is false.
      return "";
  }

  public ClientFileConnection openBackcheckResponseFile(Response response, Variable variable, boolean create) throws IOException {
      return null;
  }

  public boolean checkInternalStorageEnoughSpace(long fileSize) {
    // Reports enough space for any requested size, zero or negative included.
    return true;
  }

  public boolean hasBackcheckResponseFile(Response response, Variable variable) throws IOException {
      return false;
  }

  public void deleteBackcheckResponseFile(Response response, Variable variable) throws IOException {
  }

  public void deleteResponseFolder(Response response) throws IOException {
  }
}
