/*
 * Maps the client's project resources and survey response attachments onto the device file system
 * through file connections, all under one writable root directory. getRoot finds that root once by
 * probing candidate directories with a throwaway write, saves it on the device and caches it in a
 * shared static field. Every path builder starts from that root: project files go flat into
 * RESOURCES/ and response files into one DATA/ folder per response. The open methods create
 * missing parent directories before they touch a file. Security failures come back to callers as
 * IOException, and the migrate methods rename legacy entries to carry the app ID prefix.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.helper.ResourcesHelper;
import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.io.file.FileSystemRegistry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The default class that provides access to response files
 */
public class MicroClientFileDataSource extends ClientContextAware implements ClientDataSource {
	/**
	 * Subdirectory of the root that holds one folder per response; fileDataPath appends it before
	 * the URL prefix is added.
	 */
	private static final String DATA_PATH = "DATA/";
	/**
	 * Subdirectory of the root that holds project files and the update package; getDirectoryPath
	 * compares listed names against it, and directory names are listed with their trailing slash.
	 */
	private static final String RESOURCE_PATH = "RESOURCES/";

    public MicroClientFileDataSource(ClientContext context) {
        super(context);
    }

    public Enumeration listRoots() {
		return FileSystemRegistry.listRoots();
	}
	/**
	 * Static, so every instance shares one cached root; getRoot overwrites it from the device's
	 * stored value on each call, so the device copy is what counts.
	 */
	protected static String ROOT = null;

	/**
	 * Saves the root on the device first so it outlives this object, then caches it; the cast
	 * requires the context's device to be a MicroClientDevice.
	 */
	public void setRoot(String root) {
		((MicroClientDevice)getClientContext().getClientDevice()).setStoredRoot(root);
		ROOT = root;
	}

	/**
	 * Probes a directory by creating test.tmp, writing a UTF string and deleting the file; true
	 * only if the write completed. The finally blocks still run after the early return, so the
	 * probe file is removed and the connection closed in both outcomes, and every failure is
	 * swallowed into false.
	 */
	private boolean testWriteAccess(String fileURL) {
		FileConnection fconn = null;
		try {
			fconn = (FileConnection)Connector.open(fileURL+"test.tmp", Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.create();
			}
			DataOutputStream dos = fconn.openDataOutputStream();
			try {
				dos.writeUTF("TEST");
				return true;
			} catch (Exception e) {
			} finally {
				dos.close();
				try {
					fconn.delete();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {}
		finally {
			if (fconn != null) {
				try { fconn.close(); }
				catch (Exception e) {}
			}
		}
		return false;
	}

	/**
	 * Candidates come from the file connection system properties, memory card before private
	 * directory, so a writable memory card wins; an absent property just adds nothing, and the
	 * result may be empty.
	 */
	protected Enumeration getDeviceRoots() {
		Vector deviceDirs = new Vector();

		// Add root directory of memory card to the list.
		String memoryCard = System.getProperty("fileconn.dir.memorycard");
		if (memoryCard != null) {
			deviceDirs.addElement(memoryCard);
		}

		// Add default root directory of device to the list. The root directory name may differ
		// from one phone to another.
		String privateDir = System.getProperty("fileconn.dir.private");
		if (privateDir != null) {
			deviceDirs.addElement(privateDir);
		}
		return deviceDirs.elements();
	}

	/**
	 * Resolves the root in a fixed order: stored value, then the device property directories, then
	 * each file system root, then each first-level subdirectory of a root whose own probe failed.
	 * The first candidate that passes testWriteAccess is saved through setRoot and returned. If
	 * nothing passes, ROOT stays null and null is returned, and callers that append to it will
	 * fail.
	 */
	public String getRoot()
	{
		// get the stored backup root
		ROOT = ((MicroClientDevice)getClientContext().getClientDevice()).getStoredRoot();
		if (ROOT==null) {
			// get each of the device directories, and see if they are writable
			Enumeration dirs = getDeviceRoots();
			while (dirs.hasMoreElements()) {
				String root = (String)dirs.nextElement();
				if (testWriteAccess(root)) {
					setRoot(root);
					return root;
				}
			}

			dirs = FileSystemRegistry.listRoots();
			while (dirs.hasMoreElements()) {
				String root = (String)dirs.nextElement();
				if (testWriteAccess(getFileURL(root))) {
					setRoot(root);
					return root;
				} else {
					FileConnection fconn = null;
					try {
						fconn = (FileConnection)Connector.open(getFileURL(root), Connector.READ);
						Enumeration list = fconn.list("*", false);
						while (list.hasMoreElements()) {
							String item = (String)list.nextElement();
							// Names with a dot after the first character are taken to be files and
							// skipped; only names that look like directories are probed as a root.
							if (item.indexOf(".")>0) continue;
							if (testWriteAccess(getFileURL(root+item))) {
								setRoot(root+item);
								return root+item;
							}
						}
					} catch (Exception e) {}
					finally {
						if (fconn != null) {
							try { fconn.close(); }
							catch (Exception e) {}
						}
					}
				}
			}
		}
		return ROOT;

	}

	private static String getFileURL(String path) {
		if (!path.startsWith("file:/")) {
			return "file:///"+path;
		}
		return path;
	}

	/**
	 * Calls getRoot on every use, so each resource path can trigger the stored-root lookup or a
	 * new probe.
	 */
	public String fileResourcePath() {
		return getFileURL(getRoot())+RESOURCE_PATH;
	}

	public String fileApplicationURL() {
		return fileResourcePath()+"UpdateSODA.apk";
	}

	/**
	 * Builds a text tree of parent's entries for diagnostics, one dash per depth level before each
	 * name. Each entry is marked Pass or Fail by a write probe, and only passing entries are
	 * descended into, with RESOURCES/ excluded. For example an entry "DATA/" at level 1 that
	 * passes gives "- DATA/  (Pass)" followed by its own children at level 2. Any error stops the
	 * listing, and the text gathered so far is returned.
	 */
	public String getDirectoryPath(String parent, int level) {
		StringBuffer pathBuilder = new StringBuffer();
		FileConnection fconn = null;
		try {
			fconn = (FileConnection)Connector.open(parent, Connector.READ);
			Enumeration list = fconn.list("*", false);
			while (list.hasMoreElements()) {
				String item = (String)list.nextElement();
				for (int i=0; i<level; i++) {
					pathBuilder.append("-");
				}
				pathBuilder.append(" ");
				pathBuilder.append(item);

				if (testWriteAccess(getFileURL(parent+item))) {
					pathBuilder.append("  (Pass)\n");
					if (!item.equals(RESOURCE_PATH)) {
						pathBuilder.append(getDirectoryPath(parent+item, level+1));
					}
				} else {
					pathBuilder.append("  (Fail)\n");
				}

			}
		} catch (Exception e) {}
		finally {
			if (fconn != null) {
				try { fconn.close(); }
				catch (Exception e) {}
			}
		}


		return pathBuilder.toString();
	}

	/**
	 * Makes sure RESOURCES/ exists and creates the update package file if absent; the returned
	 * connection is left open and the caller must close it through the wrapper.
	 */
	public ClientFileConnection openApplicationUpdateFile() throws IOException {
		String fileURL = fileApplicationURL();
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.mkdir();
			}
			fconn.close();
			FileConnection fileConn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			if (!fileConn.exists()) {
				fileConn.create();
			}

			return new FConnClientFileConnection(fileConn);
		} catch (SecurityException se) {
			// Turns a platform SecurityException into the IOException the interface declares,
			// keeping its message.
			throw new IOException("Security error opening application update file. Error: "+se.getMessage());
		}
    }

	/**
	 * Builds RESOURCES/<appID>_<fileID>_<revision>_<name>. For example app ID "X", file 12,
	 * revision 3 and name "logo.png" give ".../RESOURCES/X_12_3_logo.png". getProjectFiles parses
	 * names back in this same layout.
	 */
	public String fileURL(ProjectFile projectFile) {
		return fileResourcePath()+BrandManager.getAppID()+"_"+projectFile.getFileID()+"_"+projectFile.getRevision()+"_"+checkProjectFilename(projectFile.getFilename());
	}

	/**
	 * Rejects names holding a forward or back slash, or their percent-encoded forms in either case
	 * because the check runs on a lowercased copy, so the built name always stays inside the
	 * resources directory. It throws IllegalArgumentException and never returns a changed name.
	 */
	private static String checkProjectFilename(String filename) {
		String lower = filename.toLowerCase();
		if (filename.indexOf('/')>=0 || filename.indexOf('\\')>=0 || lower.indexOf("%2f")>=0 || lower.indexOf("%5c")>=0) {
			throw new IllegalArgumentException("Invalid project file name: "+filename);
		}
		return filename;
	}

	/**
	 * Get the "temporary" filename for the specified project file.
	 */
	public String tempFileURL(ProjectFile projectFile) {
		// Temp names have no app ID prefix and a "~" before the original name, e.g.
		// "12_3_~logo.png", so they never collide with the final project file name.
		return fileResourcePath()+projectFile.getFileID()+"_"+projectFile.getRevision()+"_~"+checkProjectFilename(projectFile.getFilename());
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#createTempProjectFile(com.jaltalor.soda.common.project.ProjectFile)
	 */
	public ClientFileConnection createTempProjectFile(ProjectFile projectFile) throws IOException
	{
		// Any earlier temp file for the same project file is deleted and recreated, so the caller
		// always gets an empty file.
		String fileURL = tempFileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.mkdir();
			}
			fconn.close();
			FileConnection tempConn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			if (tempConn.exists()) {
				tempConn.delete();
			}
			tempConn.create();
			return new FConnClientFileConnection(tempConn);
		} catch (SecurityException se) {
			throw new IOException("Security error opening project file "+fileURL+" Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#openProjectFile(com.jaltalor.soda.common.project.ProjectFile, boolean)
	 */
	public ClientFileConnection openProjectFile(ProjectFile projectFile, boolean create) throws IOException
	{
		// With create false a missing file raises IOException after the connection is closed; with
		// create true it is created empty, and an existing file is opened as is, with its content
		// kept.
		String fileURL = fileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.mkdir();
			}
			fconn.close();
			FileConnection projectConn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			if (!projectConn.exists() && !create) {
				projectConn.close();
				throw new IOException("File does not exist. FileID="+projectFile.getFileID()+" rev="+projectFile.getRevision()+" name="+projectFile.getFilename());
			}
			if (!projectConn.exists() && create) {
				projectConn.create();
			}

			return new FConnClientFileConnection(projectConn);
		} catch (SecurityException se) {
			throw new IOException("Security error opening project file "+fileURL+" Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#hasProjectFile(com.jaltalor.soda.common.project.ProjectFile)
	 */
	public boolean hasProjectFile(ProjectFile projectFile) throws IOException
	{
		// Opens read-only just to test existence; the finally closes the connection before the
		// result reaches the caller.
		String fileURL = fileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);
			try {
				return fconn.exists();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error opening project file "+fileURL+" Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#deleteProjectFile(com.jaltalor.soda.common.project.ProjectFile)
	 */
	public void deleteProjectFile(ProjectFile projectFile) throws IOException
	{
		// Deleting a file that is not there is treated as an error rather than ignored.
		String fileURL = fileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			try {
				if (!fconn.exists()) {
					throw new IOException("File does not exist. FileID="+projectFile.getFileID()+" rev="+projectFile.getRevision()+" name="+projectFile.getFilename());
				}
				fconn.delete();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error opening project file "+fileURL+" Error: "+se.getMessage());
		}
	}

	/**
	 * True when the name has no underscore, or when the text before the first underscore parses as
	 * an integer, which is the legacy fileID_revision_name layout. For example "12_3_logo.png"
	 * gives true and "X_12_3_logo.png" gives false.
	 */
	private boolean isOldProjectFiles(String filename)
	{
		boolean result = false;
		int index = filename.indexOf("_");
		if (index>=0) {
			try {
				Integer.parseInt(filename.substring(0, index));
			} catch (NumberFormatException e) {
				return result;
			}

		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#migrateOldProjectFiles()
	 */
	public void migrateOldProjectFiles() throws IOException
	{
		// Renames each legacy entry in RESOURCES/ by adding the app ID prefix, e.g.
		// "12_3_logo.png" becomes "X_12_3_logo.png", so fileURL and getProjectFiles find it. Names
		// already prefixed with a non-numeric app ID fail the test and are left alone, so running
		// it again changes nothing.
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ);
			try {
				if (fconn.exists() && fconn.isDirectory()) {
					Enumeration iter = fconn.list();
					while (iter.hasMoreElements()) {
						String fileName = (String)iter.nextElement();
						if (isOldProjectFiles(fileName)) {
							FileConnection oldFconn = (FileConnection)Connector.open(fileResourcePath()+fileName, Connector.READ_WRITE); 
							String migratedName = BrandManager.getAppID()+"_"+fileName;
							if (oldFconn.exists()) {
								// JSR-75 rename takes a bare new name, not a URL, so the file
								// stays in the same directory.
								oldFconn.rename(migratedName);
							}
						}
					}
				}
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error listing project files. Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#getProjectFiles()
	 */
	public Vector getProjectFiles() throws IOException
	{
		// Lists RESOURCES/ and rebuilds a ProjectFile from each name in the fileURL layout,
		// keeping only entries whose first segment equals the current app ID. Names that do not
		// split into three underscore-separated fields, or whose ID or revision is not numeric,
		// are skipped through the caught exceptions. A missing directory gives an empty vector.
		try {
			Vector projectFiles = new Vector();
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ);
			try {
				if (fconn.exists() && fconn.isDirectory()) {
					Enumeration iter = fconn.list();
					while (iter.hasMoreElements()) {
						try {
							String fileName = (String)iter.nextElement();
							int index = fileName.indexOf("_");
							String brand = fileName.substring(0, index);
							int secondSep = fileName.indexOf("_", index+1);
							int fileID = Integer.parseInt(fileName.substring(index+1, secondSep));
							int thirdSep = fileName.indexOf("_", secondSep+1);
							int rev = Integer.parseInt(fileName.substring(secondSep+1, thirdSep));

							if (brand.equals(BrandManager.getAppID())) {
								// Everything after the third separator is the file name, so names
								// that contain underscores themselves are kept whole.
								String file = fileName.substring(thirdSep+1);
								ProjectFile projectFile = new ProjectFile();
								projectFile.setFileID(fileID);
								projectFile.setFilename(file);
								projectFile.setRevision(rev);
								projectFiles.addElement(projectFile);
							}
						} catch (StringIndexOutOfBoundsException e) {

						} catch (NumberFormatException e) {

						}
					}
				}
			} finally {
				fconn.close();
			}
			return projectFiles;
		} catch (SecurityException se) {
			throw new IOException("Security error listing project files. Error: "+se.getMessage());
		}
	}

	/**
	 * The prefix is added after DATA/ is appended, so the result matches the resource path style.
	 */
	public String fileDataPath() {
		return getFileURL(getRoot()+DATA_PATH);
	}

	/**
	 * One folder per response, named <appID>_<projectID>_<clientID>/, which is the form
	 * migrateOldResponseFiles produces from legacy folders.
	 */
	public String fileResponsePath(Response response) {
		return fileDataPath()+BrandManager.getAppID()+"_"+response.getProjectID()+"_"+response.getClientID()+"/";
	}

	/**
	 * A value holding a dot is taken as a full file name and joined with "_", anything else as an
	 * extension joined with ".". For example variable 5, index 0 and value "photo.jpg" give
	 * "5_0_photo.jpg", while value "jpg" gives "5_0.jpg".
	 */
	public String fileURL(Response response, Variable var) {
		String filePath;
		if (var.asString().indexOf(".")>=0) {
			filePath = fileResponsePath(response)+var.getVariableID()+"_"+var.getIndex()+"_"+var.asString();
		} else {
			filePath = fileResponsePath(response)+var.getVariableID()+"_"+var.getIndex()+"."+var.asString();
		}
		return filePath;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#checkSystemFileExist(java.lang.String)
	 */
	public boolean checkSystemFileExist(String filename)
	{
		// True as long as the bundled resource lookup throws nothing; any exception counts as
		// absent.
		boolean result = false;
		try {
			ResourcesHelper.getResourceAsStream(getClass(), "/"+filename);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#copySystemFile(com.jaltalor.soda.common.project.ProjectFile)
	 */
	public boolean copySystemFile(ProjectFile file)
	{
		// Copies a bundled resource into the matching project file in 1 KB chunks; the project
		// file is created if absent, and any failure at any step yields false instead of an
		// exception.
		boolean result = true;
		try {
			ClientFileConnection targetFile = openProjectFile(file, true);
			OutputStream out = targetFile.openOutputStream();
			InputStream in = ResourcesHelper.getResourceAsStream(getClass(), "/"+file.getFilename());
			try {
				int copiedCount;
				byte [] buffer = new byte[1024];
				while ((copiedCount = in.read(buffer)) != -1) {
					out.write(buffer, 0, copiedCount);
				}
			} finally {
				// The output and the file connection are closed even when the copy fails.
				out.close();
				targetFile.close();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#openResponseFile(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable, boolean)
	 */
	public ClientFileConnection openResponseFile(Response response, Variable var, boolean create) throws IOException
	{
		// Creates DATA/ and then the response folder on demand, in that order, because a nested
		// directory cannot be made before its parent.
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileDataPath(), Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.mkdir();
			}
			fconn.close();
			FileConnection responseDirConn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ_WRITE);
			if (!responseDirConn.exists()) {
				responseDirConn.mkdir();
			}
			responseDirConn.close();
			FileConnection responseConn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			if (!responseConn.exists() && !create) {
				responseConn.close();
				throw new IOException("File does not exist. ResponseID="+response.getClientID()+" vid="+var.getVariableID()+"["+var.getIndex()+"]");
			}
			if (!responseConn.exists() && create) {
				responseConn.create();
			}

			return new FConnClientFileConnection(responseConn);
		} catch (SecurityException se) {
			throw new IOException("Security error opening response file "+fileURL+". Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#hasResponseFile(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable)
	 */
	public boolean hasResponseFile(Response response, Variable var) throws IOException
	{
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);
			try {
				return fconn.exists();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error opening response file "+fileURL+". Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#getResponseFileSize(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable)
	 */
	public long getResponseFileSize(Response response, Variable var) throws IOException
    {
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);
			try {
				return fconn.fileSize();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error opening response file "+fileURL+". Error: "+se.getMessage());
		}
    }

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#deleteResponseFile(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable)
	 */
	public void deleteResponseFile(Response response, Variable var) throws IOException
	{
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			try {
				if (!fconn.exists()) {
					throw new IOException("File does not exist. "+var.asString());
				}
				fconn.delete();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error deleting response file "+fileURL+". Error: "+se.getMessage());
		}
	}

	/**
	 * @param response The response whose response file folder is to be deleted. 
	 */
	public void deleteResponseFolder(Response response) throws IOException{
		// Deletes the folder entry itself without removing its files first; deleteResponseFiles
		// empties the folder before it deletes it. A sync log entry is added only when a directory
		// was actually there.
		String path = fileResponsePath(response);
		FileConnection dconn = (FileConnection)Connector.open(path, Connector.READ_WRITE);
		if (dconn.exists() && dconn.isDirectory()) {
			dconn.delete();
			getClientContext().getClientDevice().addSyncLogItem("Response file folder deleted ("+path+")", "", null, false);
		} 
		dconn.close();
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#deleteResponseFiles(com.jaltalor.soda.common.response.Response)
	 */
	public void deleteResponseFiles(Response response) throws IOException
	{
		try {
			// Each listed entry is opened with write access and deleted, and only then the
			// directory itself, so the folder is empty when it is removed.
			FileConnection dconn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ_WRITE);
			try {
				if (dconn.exists() && dconn.isDirectory()) {
					Enumeration iter = dconn.list();
					while (iter.hasMoreElements()) {
						String fileName = (String)iter.nextElement();
						FileConnection fconn = (FileConnection)Connector.open(fileResponsePath(response)+fileName, Connector.WRITE);
						try {
							fconn.delete();
						} finally {
							fconn.close();
						}
					}
					dconn.delete();
				}
			} finally {
				dconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error deleting response files. Error: "+se.getMessage());
		}
	}

	/**
	 * True when the text before the first underscore is an integer, which is the legacy
	 * projectID_clientID folder name without the app ID prefix.
	 */
	private boolean isOldResponseFiles(String filename)
	{
		boolean result = false;
		int index = filename.indexOf("_");
		try {
			Integer.parseInt(filename.substring(0, index));
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#migrateOldResponseFiles()
	 */
	public void migrateOldResponseFiles() throws IOException{
		try {
			// Renames legacy response folders in DATA/ by adding the app ID prefix, so they match
			// fileResponsePath. The listing includes hidden entries. Failures while renaming are
			// logged and do not reach the caller; only a SecurityException from the first open is
			// rethrown as IOException.
			FileConnection fconn = (FileConnection)Connector.open(fileDataPath(), Connector.READ);
			try {
				if (fconn.exists() && fconn.isDirectory()) {
					Enumeration iter = fconn.list("", true);
					while (iter.hasMoreElements()) {

						String fileName = (String)iter.nextElement();

						if (isOldResponseFiles(fileName)) {
							FileConnection oldFconn = (FileConnection)Connector.open(fileDataPath()+fileName, Connector.READ_WRITE); 
							String migratedName = BrandManager.getAppID()+"_"+fileName;
							if (oldFconn.exists()) oldFconn.rename(migratedName);
						}
					}
				} 
			} catch (Exception e) {
				SODALogger.logError("Failed to migrate old response files", e);
			}finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error listing project files. Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#migrateExternalStorage()
	 */
	public void migrateExternalStorage() throws IOException {
		// Nothing to move on this platform; it pairs with checkExternalStorageMigrationAvailable,
		// which always reports false.
		return;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#checkExternalStorageMigrationAvailable()
	 */
	public boolean checkExternalStorageMigrationAvailable() throws IOException {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#fileBackcheckURL(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable)
	 */
	public String fileBackcheckURL(Response response, Variable var) {
		// Same layout as fileURL with a "_backcheck" marker, e.g. "5_0_backcheck_photo.jpg" or
		// "5_0_backcheck.jpg", so a back-check file sits beside the main file in the same response
		// folder.
		String filePath;
		if (var.asString().indexOf(".")>=0) {
			filePath = fileResponsePath(response)+var.getVariableID()+"_"+var.getIndex()+"_backcheck_"+var.asString();
		} else {
			filePath = fileResponsePath(response)+var.getVariableID()+"_"+var.getIndex()+"_backcheck."+var.asString();
		}
		return filePath;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#openBackcheckResponseFile(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable, boolean)
	 */
	public ClientFileConnection openBackcheckResponseFile(Response response, Variable var, boolean create) throws IOException
	{
		// Follows the same steps as openResponseFile, including creating DATA/ and the response
		// folder first, but uses the back-check name.
		String fileURL = fileBackcheckURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileDataPath(), Connector.READ_WRITE);
			if (!fconn.exists()) {
				fconn.mkdir();
			}
			fconn.close();
			FileConnection responseDirConn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ_WRITE);
			if (!responseDirConn.exists()) {
				responseDirConn.mkdir();
			}
			responseDirConn.close();
			FileConnection backcheckConn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			if (!backcheckConn.exists() && !create) {
				backcheckConn.close();
				throw new IOException("File does not exist. ResponseID="+response.getClientID()+" vid="+var.getVariableID()+"["+var.getIndex()+"]");
			}
			if (!backcheckConn.exists() && create) {
				backcheckConn.create();
			}

			return new FConnClientFileConnection(backcheckConn);
		} catch (SecurityException se) {
			throw new IOException("Security error opening response file "+fileURL+". Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#hasBackcheckResponseFile(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable)
	 */
	public boolean hasBackcheckResponseFile(Response response, Variable var) throws IOException
	{
		String fileURL = fileBackcheckURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);
			try {
				return fconn.exists();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error opening response file "+fileURL+". Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#deleteBackcheckResponseFile(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variable)
	 */
	public void deleteBackcheckResponseFile(Response response, Variable var) throws IOException
	{
		String fileURL = fileBackcheckURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);
			try {
				if (!fconn.exists()) {
					throw new IOException("File does not exist. "+var.asString());
				}
				fconn.delete();
			} finally {
				fconn.close();
			}
		} catch (SecurityException se) {
			throw new IOException("Security error deleting response file "+fileURL+". Error: "+se.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.ClientDataSource#getResponseFiles(com.jaltalor.soda.common.response.Response, com.jaltalor.soda.common.response.Variables)
	 */
	public Vector getResponseFiles(Response response, Variables vars) throws IOException
	{
		// Turns each file name in the response folder back into a variable ID and index. The index
		// ends at the second underscore when there is one, else at the first dot, so "5_0.jpg" and
		// "5_0_photo.jpg" both give variable 5, index 0, and a back-check name maps to the same
		// variable. Only variables found in vars with getMissing() equal to 0 are returned, and a
		// name that does not parse makes the exception propagate.
		Vector variables = new Vector();
		FileConnection fconn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ);
		try {
			if (fconn.exists() && fconn.isDirectory()) {
				Enumeration iter = fconn.list();
				while (iter.hasMoreElements()) {
					int varIndex;
					String fileName = (String)iter.nextElement();
					int index = fileName.indexOf("_");
					int varID = Integer.parseInt(fileName.substring(0, index));
					int secondSep = fileName.indexOf("_", index+1);
					if (secondSep>=0) {
						varIndex = Integer.parseInt(fileName.substring(index+1, secondSep));
					} else {
						int dotIndex = fileName.indexOf(".", index+1);
						varIndex = Integer.parseInt(fileName.substring(index+1, dotIndex));
					}
					Variable var = vars.findVariable(varID, varIndex);
					if (var!=null && var.getMissing()==0) {
						variables.addElement(var);
					}
				}
			} 
		} finally {
			fconn.close();
		}
		return variables;
	}

    /**
     * Always reports enough space; no free-space check is made on this platform.
     */
    public boolean checkInternalStorageEnoughSpace() {
        return true;
    }

    /**
     * Ignores the requested size and always returns true, like the overload with no size.
     */
    public boolean checkInternalStorageEnoughSpace(long fileSize) {
    	return true;
    }
}
