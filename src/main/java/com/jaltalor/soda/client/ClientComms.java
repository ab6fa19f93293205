/*
 * Declares the server operations the client uses: opening and closing the connection, device
 * certificates, anonymous users, task invites and task state, messages, task and project
 * downloads, and response uploads. Every method can throw IOException, and most also throw the
 * authentication, authorization and not-found exceptions from the common package, so callers
 * handle failure per exception type rather than by return value.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.io.OutputStream;

public interface ClientComms
{
	void open() throws IOException;

	void close() throws IOException;

	String createDeviceCertificate() throws IOException;

	/**
	 * Returns nothing, so a passing check is a normal return and a failing one is one of the
	 * declared exceptions.
	 */
	void checkDeviceCertificate(String deviceCertificate) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	void createAnonUser() throws IOException;

	/**
	 * Declares the widest set of failures here, adding OverQuotaException and ExpiredException to
	 * those of the other calls.
	 */
	int redeemTaskInvite(String inviteCode) throws IOException, AuthenticationException, DoesNotExistException, OverQuotaException, ExpiredException;

	void updateTaskState(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * Message calls declare only IOException and AuthenticationException, so they cannot fail with
	 * the authorization or not-found exceptions.
	 */
	MessageList downloadMessages(MessageQuery messageQuery) throws IOException, AuthenticationException;

	void sendMessage(Message message) throws IOException, AuthenticationException;

	TaskList downloadTaskList(TaskQuery taskQuery) throws IOException, AuthenticationException;

	Task downloadTask(int taskID) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * These four downloads return nothing and take the Project with a revision or file, so their
	 * results arrive through those objects or other client storage, not as a return value.
	 */
	void downloadVariableDefinitions(Project project, ProjectRevision revision) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	void downloadCategories(Project project, ProjectRevision revision) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	void downloadUserInterface(Project project, ProjectRevision revision) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	void downloadProjectFile(Project project, ProjectFile file) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	ResponseList downloadResponseList(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * Fills the Variables passed in for the given Response instead of returning a new object.
	 */
	void downloadVariables(Response response, Variables variables) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * Writes into the caller's stream and declares only IOException, so no server-side exception
	 * type reaches the caller.
	 */
	void downloadResource(String path, OutputStream out) throws IOException;

	/**
	 * Returns an int and, unlike the uploads, cannot throw DoesNotExistException.
	 */
	int createResponseID() throws IOException, AuthenticationException, AuthorizationException;

	int uploadResponse(Response response, Variables variables) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * Declares no DoesNotExistException, unlike uploadResponse.
	 */
	void uploadResponseFile(Response response, Variable variable) throws IOException, AuthenticationException, AuthorizationException;
}
