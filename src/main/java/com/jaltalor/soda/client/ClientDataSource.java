/*
 * Declares local storage for project files and response files, including backcheck copies of
 * response files. It covers deleting, listing and checking files, opening them for reading or
 * writing, moving older or external storage to the current layout, and checking internal free
 * space. Most methods declare IOException, so callers must handle storage failures.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.Vector;

public interface ClientDataSource
{
	void deleteResponseFolder(Response response) throws IOException;

	void deleteResponseFiles(Response response) throws IOException;

	void deleteProjectFile(ProjectFile projectFile) throws IOException;

	void deleteBackcheckResponseFile(Response response, Variable variable) throws IOException;

	void deleteResponseFile(Response response, Variable variable) throws IOException;

	/**
	 * Returns a raw Vector, so callers must cast its elements.
	 */
	Vector getProjectFiles() throws IOException;

	Vector getResponseFiles(Response response, Variables variables) throws IOException;

	boolean hasProjectFile(ProjectFile projectFile) throws IOException;

	boolean hasResponseFile(Response response, Variable variable) throws IOException;

	long getResponseFileSize(Response response, Variable variable) throws IOException;

	/**
	 * The flag chooses between opening for reading and for writing.
	 */
	ClientFileConnection openProjectFile(ProjectFile projectFile, boolean forWriting) throws IOException;

	/**
	 * Takes the remote project file description and returns a connection to a temporary file.
	 */
	ClientFileConnection createTempProjectFile(ProjectFile remoteProjectFile) throws IOException;

	ClientFileConnection openResponseFile(Response response, Variable variable, boolean forWriting) throws IOException;

	ClientFileConnection openBackcheckResponseFile(Response response, Variable variable, boolean forWriting) throws IOException;

	boolean hasBackcheckResponseFile(Response response, Variable variable) throws IOException;

	/**
	 * One of the few calls here that declares no IOException.
	 */
	String fileBackcheckURL(Response response, Variable variable);

	void migrateOldProjectFiles() throws IOException;

	void migrateOldResponseFiles() throws IOException;

	boolean checkExternalStorageMigrationAvailable() throws IOException;

	/**
	 * The overload with no argument takes no reserve figure.
	 */
	boolean checkInternalStorageEnoughSpace(long reserveBytes);

	boolean checkInternalStorageEnoughSpace();

	void migrateExternalStorage() throws IOException;

	boolean checkSystemFileExist(String filename);

	/**
	 * Reports success as a boolean instead of throwing IOException.
	 */
	boolean copySystemFile(ProjectFile projectFile);
}
