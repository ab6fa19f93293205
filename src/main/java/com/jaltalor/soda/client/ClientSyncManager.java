/*
 * Runs a client's two-way sync with a server, with the transport left to subclasses that supply
 * the abstract open, close, certificate, upload and download calls. sync opens the connection and
 * makes sure the device holds a certificate that passes the server check. It then uploads local
 * responses, fetches the device's task list, brings each task's project components and files up to
 * date, and merges server responses into local storage, advancing a progress display in shares
 * that add up to 100. Six counters shared by these steps feed the confirmation shown at the end.
 * After projects sync, any component or file not recorded as required is swept from the device.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DeviceDisabledException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.SyncCheckItem;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectComponent;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract so that each subclass supplies the network side. The concrete methods here sequence
 * those calls, keep the counters, and update the device store, data source and GUI reached through
 * the inherited client context. Most public entry points are synchronized on this manager, so a
 * sync and a separate download or project call cannot interleave.
 */
public abstract class ClientSyncManager extends ClientContextAware {

    /**
     * Progress shares in percent for each stage: 5 + 5 + 60 + 20 + 10 = 100 over a full run. Each
     * stage passes its own share, not a running total. Stages that divide a share by a count can
     * report less because of integer division; for example, 60 over 7 projects gives 8 each, 56 in
     * all.
     */
    private static final int SYNC_PERCENT_DEVICE_CERT = 5;
    private static final int SYNC_PERCENT_OPEN = 5;
    /**
     * Split between the projects to download or update in syncProjects, and again into quarters
     * inside the private syncProject when the dialog flag is on.
     */
    private static final int SYNC_PERCENT_PROJECTS = 60;
    /**
     * Split evenly among the selected responses in uploadResponses; with more than 20 responses
     * each one's share is 0.
     */
    private static final int SYNC_PERCENT_RESPONSES = 20;
    private static final int SYNC_PERCENT_TASKS = 10;
    /**
     * Counters for the confirmation summary. sync and resetSyncConfirmation zero them, but the
     * public download methods add to them whenever they run, so calls made outside sync accumulate
     * until the next reset.
     */
    private int responsesUploaded = 0;
    private int responsesUploadFailed = 0;
    /**
     * Raised both for new responses and for newer revisions that replace a local copy; failures of
     * either kind go to the matching failed counter.
     */
    private int responsesDownloaded = 0;
    private int responsesDownloadFailed = 0;
    /**
     * Counts projects fetched by the private syncProject; projects found up to date are not
     * counted.
     */
    private int projectsDownloaded = 0;
    private int projectsFailed = 0;
    /**
     * When false, the private per-project sync skips its dialog messages and its component-level
     * progress steps. The per-project share reported by syncProjects itself still goes out.
     */
    protected boolean m_showProjectSyncDialog = true;

    public ClientSyncManager(ClientContext context) {
        super(context);
    }

    /**
     * Read only by the private syncProject overload; the public single-task syncProject shows no
     * dialog either way.
     */
    public void setProjectSyncDialogVisiblity(boolean show) {
        m_showProjectSyncDialog = show;
    }

    /**
     * Runs one full sync, blocking the other synchronized methods on this manager until it ends.
     * Stage order: open, certificate, response upload, task list, project sync, response download,
     * then the optional summary. The summary is skipped if any stage throws, and close runs in
     * every case. An exception that leaves a stage propagates to the caller after close.
     * Per-response and per-project failures inside the stages are counted instead of thrown.
     */
    public synchronized void sync(boolean userConfirmation) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        // Reset the sync confirmation counters
        responsesUploaded = 0;
        responsesUploadFailed = 0;
        responsesDownloaded = 0;
        responsesDownloadFailed = 0;
        projectsDownloaded = 0;
        projectsFailed = 0;

        getClientContext().getClientGUI().displaySyncStart();

        // The try covers every stage after the start display, so close() runs even when a stage
        // throws. An IOException from close is dropped, so it cannot replace an exception that is
        // already propagating.
        try {
            open();
            // Reports the 5 percent opening share only after open() returns; a failing open leaves
            // the display at its start state.
            getClientContext().getClientGUI().updateSyncProgress(SYNC_PERCENT_OPEN);

            getClientContext().getClientGUI().displayCheckingDeviceCertificate();

            // Check if this device needs a certificate
            String certificate = getClientContext().getClientDevice().getDeviceCertificate();
            // A device with no stored certificate gets a new one from the server. It is stored
            // before it is checked, so a later run finds it and does not request another. A failed
            // creation aborts the sync before anything is uploaded.
            if (certificate == null) {
                try {
                    // Generate a new certificate
                    certificate = createDeviceCertificate();

                    // Store the new certificate
                    getClientContext().getClientDevice().setDeviceCertificate(certificate);
                } catch (IOException ioe) {
                    throw ioe;
                }
            }

            // The catch clauses rethrow each exception unchanged, so any failure of the check
            // aborts the sync before any response is uploaded. The 5 percent certificate share is
            // reported only on success.
            try {
                // Check the device certificate
                checkDeviceCertificate(certificate);
                getClientContext().getClientGUI().updateSyncProgress(SYNC_PERCENT_DEVICE_CERT);
            } catch (IOException e) {
                throw e;
            } catch (AuthenticationException e) {
                throw e;
            } catch (AuthorizationException e) {
                throw e;
            } catch (DoesNotExistException e) {
                throw e;
            }

            // Upload the local responses to the server
            uploadResponses();

            getClientContext().getClientGUI().displayDownloadingTasks();

            TaskList tasks;
            // Get the tasks for this device
            TaskQuery query = getClientContext().getClientDevice().getTaskQuery();
            // A failure to fetch the task list aborts project sync and response download. Before
            // rethrowing, the catch clauses add one to the upload failure counter, which is
            // visible only through a later displaySyncConfirmation call because the summary below
            // is skipped.
            try {
                tasks = downloadTaskList(query);
            } catch (IOException e) {
                responsesUploadFailed++;
                throw e;
            } catch (AuthenticationException e) {
                responsesUploadFailed++;
                throw e;
            }
            // The 10 percent task share is reported once the list arrives. That list then drives
            // both syncProjects and downloadResponses, so a task missing from it is neither synced
            // nor merged in this run.
            getClientContext().getClientGUI().updateSyncProgress(SYNC_PERCENT_TASKS);

            // Sync all the projects listed for this device
            syncProjects(tasks);

            // Download all the responses for the listed projects
            downloadResponses(tasks);

            // The counters reflect this run alone because they were zeroed at the top. A caller
            // passing false can still show them later through displaySyncConfirmation.
            if (userConfirmation) {
                getClientContext().getClientGUI().displaySyncConfirmation(responsesUploaded, responsesUploadFailed, projectsDownloaded, projectsFailed, responsesDownloaded, responsesDownloadFailed);
            }
        } finally {
            try {
                close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Same zeroing as the start of sync, for callers that run the public download or project
     * methods on their own and want a summary of only that work.
     */
    public void resetSyncConfirmation() {
        // Reset the sync confirmation counters
        responsesUploaded = 0;
        responsesUploadFailed = 0;
        responsesDownloaded = 0;
        responsesDownloadFailed = 0;
        projectsDownloaded = 0;
        projectsFailed = 0;
    }

    /**
     * Shows whatever the six counters hold now, in the GUI's argument order: uploads, upload
     * failures, projects downloaded, project failures, responses downloaded, download failures.
     */
    public void displaySyncConfirmation() {
        getClientContext().getClientGUI().displaySyncConfirmation(responsesUploaded, responsesUploadFailed, projectsDownloaded, projectsFailed, responsesDownloaded, responsesDownloadFailed);
    }

    /**
     * Empty here; being public and non-final, it can be overridden.
     */
    public void forceSaveSyncLog() {
    }

    /**
     * Merges one task's server responses into local storage. Local responses for the task are
     * fetched in every state. When the task reports no open responses, nothing is downloaded and
     * no local response is removed. For each server response: one unknown locally is downloaded;
     * an older local revision is replaced unless it was edited; and a local copy with the same or
     * a newer revision is only relinked to this task when needed. A second pass then removes stale
     * downloaded copies.
     */
    public synchronized void downloadResponses(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        boolean hasLocalResponseBeenEdited;
        ResponseList serverResponseList = new ResponseList();
        ResponseList clientResponseList = getClientContext().getClientDevice().getTaskResponses(task, ResponseQuery.allStatesQuery());

        if (task.getOpenResponses() > 0) {
            serverResponseList = downloadResponseList(task);
            Enumeration responses = serverResponseList.getResponses();
            while (responses.hasMoreElements()) {
                Response serverResponse = (Response) responses.nextElement();
                // Matching is by server response ID, not by client ID, so the negative client IDs
                // given to downloads play no part here.
                Response clientResponse = clientResponseList.getResponse(serverResponse.getResponseID());
                // A response new to the device joins clientResponseList on success, so the removal
                // pass below sees it and keeps it. On any exception it is only counted, so one bad
                // response does not stop the rest.
                if (clientResponse == null) {
                    try {
                        downloadResponseComponents(task, serverResponse);
                        clientResponseList.addResponse(serverResponse);
                        responsesDownloaded++;
                    } catch (Exception e) {
                        responsesDownloadFailed++;
                    }
                } else if (clientResponse.getRevision() < serverResponse.getRevision()) {
                    FormStack formStack = getClientContext().getClientDevice().getFormStack(clientResponse);
                    // The stack is opened only to read its count, and is closed before any
                    // deletion that follows.
                    getClientContext().getClientDevice().openFormStack(formStack, false);
                    if (formStack.getFormStackCount() > 1) {
                        hasLocalResponseBeenEdited = true;
                    } else {
                        hasLocalResponseBeenEdited = false;
                    }
                    getClientContext().getClientDevice().closeFormStack(formStack);
                    if (!hasLocalResponseBeenEdited) {
                        // The server copy is downloaded and saved before the local variables, form
                        // stack and response are deleted. A failed download therefore throws
                        // before any deletion and leaves the old local data in place.
                        try {
                            downloadResponseComponents(task, serverResponse);
                            responsesDownloaded++;
                            Variables vars = getClientContext().getClientDevice().getVariables(clientResponse);
                            getClientContext().getClientDevice().deleteVariables(vars);
                            getClientContext().getClientDevice().deleteFormStack(formStack);
                            getClientContext().getClientDevice().deleteResponse(clientResponse);
                            clientResponseList.removeResponse(clientResponse);
                            clientResponseList.addResponse(serverResponse);
                        } catch (Exception e) {
                            responsesDownloadFailed++;
                        }
                    }
                } else if (clientResponse.getTaskID() != task.getTaskID()) {
                    clientResponse.setTaskID(task.getTaskID());
                    getClientContext().getClientDevice().saveResponse(clientResponse);
                }
            }

            // Second pass over the local list, including responses added above. A local response
            // is removed when its state is 1, its client ID is negative, and the server list no
            // longer contains its response ID. Negative client IDs are what
            // downloadResponseComponents assigns, so this pass targets downloaded copies the
            // server no longer lists.
            Enumeration respIter = clientResponseList.getResponses();
            while (respIter.hasMoreElements()) {
                Response deviceResponse = (Response) respIter.nextElement();
                if (deviceResponse.getState() == 1 && deviceResponse.getClientID() < 0 && serverResponseList.getResponse(deviceResponse.getResponseID()) == null) {
                    FormStack formStack = getClientContext().getClientDevice().getFormStack(deviceResponse);
                    getClientContext().getClientDevice().openFormStack(formStack, false);
                    if (formStack.getFormStackCount() > 1) {
                        hasLocalResponseBeenEdited = true;
                    } else {
                        hasLocalResponseBeenEdited = false;
                    }
                    getClientContext().getClientDevice().closeFormStack(formStack);
                    // An unedited match loses its response record, its response files, its
                    // variables and its form stack. An edited one, with a stack count above 1,
                    // stays on the device.
                    if (!hasLocalResponseBeenEdited) {
                        getClientContext().getClientDevice().deleteResponse(deviceResponse);
                        Variables vars = getClientContext().getClientDevice().getVariables(deviceResponse);
                        ClientDataSource dataSource = getClientContext().getClientDataSource();
                        dataSource.deleteResponseFiles(deviceResponse);
                        getClientContext().getClientDevice().deleteVariables(vars);
                        getClientContext().getClientDevice().deleteFormStack(formStack);
                    }
                }
            }
        }
    }

    /**
     * Applies the same merge as the single-task overload to every task in turn, with one
     * difference. Here the removal pass runs for each task even when it reports no open responses.
     * In that case serverResponseList stays empty, so every unedited local response for the task
     * with state 1 and a negative client ID is removed.
     */
    public synchronized void downloadResponses(TaskList tasks) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        boolean hasLocalResponseBeenEdited;
        Enumeration iter = tasks.getTasks();
        while (iter.hasMoreElements()) {
            // Recreated for each task, so the previous task's server list can never satisfy this
            // task's removal lookups.
            ResponseList serverResponseList = new ResponseList();
            Task task = (Task) iter.nextElement();
            ResponseList clientResponseList = getClientContext().getClientDevice().getTaskResponses(task, ResponseQuery.allStatesQuery());
            if (task.getOpenResponses() > 0) {
                serverResponseList = downloadResponseList(task);
                Enumeration responses = serverResponseList.getResponses();
                while (responses.hasMoreElements()) {
                    Response serverResponse = (Response) responses.nextElement();
                    Response clientResponse = clientResponseList.getResponse(serverResponse.getResponseID());
                    // As in the single-task overload, a download failure is counted and the loop
                    // continues with the next server response.
                    if (clientResponse == null) {
                        try {
                            downloadResponseComponents(task, serverResponse);
                            clientResponseList.addResponse(serverResponse);
                            responsesDownloaded++;
                        } catch (Exception e) {
                            responsesDownloadFailed++;
                        }
                    } else if (clientResponse.getRevision() < serverResponse.getRevision()) {
                        FormStack formStack = getClientContext().getClientDevice().getFormStack(clientResponse);
                        getClientContext().getClientDevice().openFormStack(formStack, false);
                        if (formStack.getFormStackCount() > 1) {
                            hasLocalResponseBeenEdited = true;
                        } else {
                            hasLocalResponseBeenEdited = false;
                        }
                        getClientContext().getClientDevice().closeFormStack(formStack);
                        if (!hasLocalResponseBeenEdited) {
                            try {
                                downloadResponseComponents(task, serverResponse);
                                responsesDownloaded++;
                                Variables vars = getClientContext().getClientDevice().getVariables(clientResponse);
                                getClientContext().getClientDevice().deleteVariables(vars);
                                getClientContext().getClientDevice().deleteFormStack(formStack);
                                getClientContext().getClientDevice().deleteResponse(clientResponse);
                                clientResponseList.removeResponse(clientResponse);
                                clientResponseList.addResponse(serverResponse);
                            } catch (Exception e) {
                                responsesDownloadFailed++;
                            }
                        }
                    } else if (clientResponse.getTaskID() != task.getTaskID()) {
                        clientResponse.setTaskID(task.getTaskID());
                        getClientContext().getClientDevice().saveResponse(clientResponse);
                    }
                }

            }
            // Runs outside the open-responses check, unlike the single-task overload, so tasks
            // without open responses also go through removal.
            Enumeration respIter = clientResponseList.getResponses();
            while (respIter.hasMoreElements()) {
                Response deviceResponse = (Response) respIter.nextElement();
                if (deviceResponse.getState() == 1 && deviceResponse.getClientID() < 0 && serverResponseList.getResponse(deviceResponse.getResponseID()) == null) {
                    FormStack formStack = getClientContext().getClientDevice().getFormStack(deviceResponse);
                    getClientContext().getClientDevice().openFormStack(formStack, false);
                    if (formStack.getFormStackCount() > 1) {
                        hasLocalResponseBeenEdited = true;
                    } else {
                        hasLocalResponseBeenEdited = false;
                    }
                    getClientContext().getClientDevice().closeFormStack(formStack);
                    if (!hasLocalResponseBeenEdited) {
                        getClientContext().getClientDevice().deleteResponse(deviceResponse);
                        Variables vars = getClientContext().getClientDevice().getVariables(deviceResponse);
                        ClientDataSource dataSource = getClientContext().getClientDataSource();
                        dataSource.deleteResponseFiles(deviceResponse);
                        getClientContext().getClientDevice().deleteVariables(vars);
                        getClientContext().getClientDevice().deleteFormStack(formStack);
                    }
                }
            }
        }
    }

    /**
     * Stores one server response on the device. The client ID becomes the negated next project
     * response number, so 7 gives -7, which marks the response as downloaded for the removal rule
     * in downloadResponses. The subclass fills its variables before the response is saved, and its
     * form stack is then opened and closed. Each checked failure is logged with the response name
     * and rethrown unchanged, so callers decide whether to count or stop; unchecked exceptions
     * pass through without a log entry.
     */
    public synchronized void downloadResponseComponents(Task task, Response response) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        try {
            // Assign this response a negative client ID from the next project response number
            response.setClientID(getClientContext().getClientDevice().getNextProjectResponseNum(task.getProject().getProjectID()) * -1);
            response.setClientSyncAction(Response.SYNC_ACTION_NONE);

            // Download the response variables
            Variables vars = getClientContext().getClientDevice().getVariables(response);
            downloadVariables(response, vars);

            // Save the response and variables
            getClientContext().getClientDevice().saveResponse(response);
            FormStack formStack = getClientContext().getClientDevice().getFormStack(response);
            getClientContext().getClientDevice().openFormStack(formStack, true);
            getClientContext().getClientDevice().closeFormStack(formStack);
            getClientContext().getClientDevice().addSyncLogItem("Downloaded response " + response.getName());
        } catch (IOException ioe) {
            getClientContext().getClientDevice().addSyncLogItem("Failed to download response " + response.getName(), ioe);
            throw ioe;
        } catch (AuthenticationException ane) {
            getClientContext().getClientDevice().addSyncLogItem("Failed to download response " + response.getName(), ane);
            throw ane;
        } catch (AuthorizationException aze) {
            getClientContext().getClientDevice().addSyncLogItem("Failed to download response " + response.getName(), aze);
            throw aze;
        } catch (DoesNotExistException dnne) {
            getClientContext().getClientDevice().addSyncLogItem("Failed to download response " + response.getName(), dnne);
            throw dnne;
        }
    }

    /**
     * Uploads every local response the query selects, one at a time. A failure for one response is
     * counted and the loop moves on to the next. The 20 percent share is split by integer
     * division; with 4 responses each gets 5. Of that, (int)(5 * 0.2) = 1 is reported after the ID
     * step, and the remaining 4 is drawn on by the file and upload steps.
     */
    private synchronized void uploadResponses() throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        int RIDPercent;
        int responsePercent;
        int filePercent;
        Variables variables;
        boolean fileUploadFailed = false; // Status flag for response file upload
        // Get the locally stored responses
        ResponseQuery query = new ResponseQuery();
        query.setComplete(true);
        query.setDisqualified(true);
        query.setTerminated(true);
        query.setOpen(true);
        query.setSyncActionUploadAndKeep(true);
        query.setSyncActionUploadAndRemove(true);
        ResponseList responseList = getClientContext().getClientDevice().getResponses(query);
        ClientDataSource dataSource = getClientContext().getClientDataSource();
        // Loop through each response for upload
        Enumeration iter = responseList.getResponses();
        // An empty list still reports the whole 20 percent share at once. This branch also keeps
        // the per-response division below from running with zero responses.
        if (!iter.hasMoreElements()) {
            getClientContext().getClientGUI().updateSyncProgress(SYNC_PERCENT_RESPONSES);
        } else {
            while (iter.hasMoreElements()) {
                // Recomputed on each pass from the list size. For example, 20 / 3 = 6, and the ID
                // step then takes (int)(6 * 0.2) = 1, leaving 5.
                responsePercent = SYNC_PERCENT_RESPONSES / responseList.getNumResponses();
                RIDPercent = (int) (responsePercent * 0.2);
                Response response = (Response) iter.nextElement();

                getClientContext().getClientGUI().displayUploadingResponse(response);

                try {
                    // A response without a positive ID gets one from the server first, and is
                    // saved with it at once. If a later step fails, the next sync sees a positive
                    // ID and reuses it rather than requesting another.
                    if (response.getResponseID() <= 0) {
                        try {
                            // Create a server response ID for this response
                            int responseID = createResponseID();
                            // Update this response with its unique ID
                            response.setResponseID(responseID);
                            // Save the response ID on the device
                            getClientContext().getClientDevice().saveResponse(response);
                        } catch (IOException e) {
                            throw e;
                        } catch (AuthenticationException e) {
                            throw e;
                        } catch (AuthorizationException e) {
                            throw e;
                        }
                    }

                    getClientContext().getClientGUI().updateSyncProgress(RIDPercent);

                    // What remains of this response's share after the ID step; the file step and
                    // the final upload draw from it.
                    responsePercent -= RIDPercent;

                    // Check if we should always upload response files
                    if (getClientContext().getClientDevice().getUploadResponseFiles() == 1) {
                        // Always check if any files need uploading
                        variables = getClientContext().getClientDevice().getVariables(response);
                        // Opened here and closed in the finally of the file step below, so a
                        // rethrown file failure still releases the variables.
                        getClientContext().getClientDevice().openVariables(variables, false);
                        Enumeration variablesIter = variables.getVariables();
                        while (variablesIter.hasMoreElements()) {
                            Variable testFileExist = (Variable) variablesIter.nextElement();
                            if ((testFileExist.getType() == 8
                                    || testFileExist.getType() == 7
                                    || testFileExist.getType() == 9)
                                    && testFileExist.getMissing() == 0
                                    && !dataSource.hasResponseFile(response, testFileExist)) {
                                // Client says a file exists but it does not
                                String rfileName = testFileExist.getVariableID() + "_" + testFileExist.getIndex() + "." + testFileExist.asString();
                            }
                        }
                        // The whole file step runs only when the device setting returns 1;
                        // otherwise only the response and its variables are sent.
                        try {
                            // Upload any response files
                            Vector fileVars = dataSource.getResponseFiles(response, variables);
                            int fileCount = fileVars.size();
                            if (fileCount > 0) {
                                // Each file's portion of 80 percent of the remainder. For example,
                                // a remainder of 4 with 2 files gives (int)(4 * 0.8 / 2) = 1. It
                                // is reported once after the loop as a single step, not once per
                                // file.
                                filePercent = (int) (responsePercent * 0.8 / fileCount);
                                int count = 0;
                                Enumeration fileVarIter = fileVars.elements();
                                while (fileVarIter.hasMoreElements()) {
                                    Variable var = (Variable) fileVarIter.nextElement();
                                    count++;
                                    // Check for and remove a backchecked response file if one exists
                                    if (response.getTaskType() == Task.TYPE_BACKCHECK) {
                                        // For backcheck tasks, any backcheck copy of this file is
                                        // deleted before upload. Failures there are ignored, so
                                        // they cannot block the upload.
                                        try {
                                            if (dataSource.hasBackcheckResponseFile(response, var)) {
                                                dataSource.deleteBackcheckResponseFile(response, var);
                                            }
                                        } catch (Exception e) {
                                            // Nothing to do
                                        }
                                    }
                                    // A file is sent when its variable's getMissing() is non-zero,
                                    // or when the data source holds the file. A variable with
                                    // getMissing() of 0 and no local file is skipped.
                                    if (var.getMissing() != 0 || dataSource.hasResponseFile(response, var)) {
                                        try {
                                            uploadResponseFile(response, var);
                                            // The local file is deleted only after its upload
                                            // returned, and only for upload-and-remove responses.
                                            // A failed delete is ignored because the upload itself
                                            // already succeeded.
                                            try {
                                                if (response.getClientSyncAction() == Response.SYNC_ACTION_UPLOAD_AND_REMOVE) {
                                                    dataSource.deleteResponseFile(response, var);
                                                }
                                            } catch (Exception e) {
                                            }
                                        } catch (IOException e) {
                                            // Any upload failure for a file is rethrown. That ends
                                            // the file loop for this response and, through the
                                            // outer catch, counts the response as failed without
                                            // sending the response itself.
                                            fileUploadFailed = true;
                                            throw e;
                                        } catch (AuthenticationException e) {
                                            fileUploadFailed = true;
                                            throw e;
                                        } catch (AuthorizationException e) {
                                            fileUploadFailed = true;
                                            throw e;
                                        }
                                    }
                                }
                                getClientContext().getClientGUI().updateSyncProgress(filePercent);
                                responsePercent -= filePercent;
                            }
                            // Reached only when every file iteration returned normally. The folder
                            // delete is limited to upload-and-remove responses, and its failures
                            // are ignored.
                            try {
                                // Delete the response folder if possible
                                if (response.getClientSyncAction() == Response.SYNC_ACTION_UPLOAD_AND_REMOVE) {
                                    dataSource.deleteResponseFolder(response);
                                }
                            } catch (Exception e) {
                            }
                        } finally {
                            getClientContext().getClientDevice().closeVariables(variables);
                        }
                    }
                    // Variables are fetched again here because this path also runs when the file
                    // step was skipped, and the earlier object was closed in that step's finally.
                    try {
                        variables = getClientContext().getClientDevice().getVariables(response);
                        uploadResponse(response, variables);

                        getClientContext().getClientGUI().updateSyncProgress(responsePercent);

                        // Counted once uploadResponse returns, before any local cleanup, so a
                        // later failure in the delete or save below is also counted as failed by
                        // the outer catch.
                        responsesUploaded++;

                        // Upload-and-remove responses are deleted together with their variables
                        // and form stack. Others stay on the device with their sync action reset
                        // to none and saved.
                        if (response.getClientSyncAction() == Response.SYNC_ACTION_UPLOAD_AND_REMOVE) {
                            // Response uploaded successfully so remove it from the local device
                            if (!fileUploadFailed) {
                                getClientContext().getClientDevice().deleteResponse(response);
                                getClientContext().getClientDevice().deleteVariables(variables);
                                FormStack formStack = getClientContext().getClientDevice().getFormStack(response);
                                getClientContext().getClientDevice().deleteFormStack(formStack);
                            }
                        } else {
                            // Otherwise keep the response and reset its sync action
                            response.setClientSyncAction(Response.SYNC_ACTION_NONE);
                            getClientContext().getClientDevice().saveResponse(response);
                        }
                    } catch (IOException e) {
                        responsesUploadFailed++;
                    } catch (AuthenticationException e) {
                        responsesUploadFailed++;
                    } catch (AuthorizationException e) {
                        responsesUploadFailed++;
                    }

                } catch (Exception e) {
                    responsesUploadFailed++;
                }

                if (responsePercent > 0) {
                    getClientContext().getClientGUI().updateSyncProgress(responsePercent);
                }
            }
        }
    }

    /**
     * Sorts each server task into cancel, update, download or keep, then processes those groups
     * and returns only the tasks synced in this call. Kept and synced tasks are saved as
     * completed; tasks that fail stay out of both lists. The components and files of kept and
     * synced projects form the required sets used by the two cleanup passes, so anything else on
     * the device is removed. Of checked exceptions only IOException can escape; per-task failures
     * are logged and counted.
     */
    public synchronized TaskList syncProjects(TaskList serverTasks) throws IOException {
        int index;
        Vector requiredComponents = new Vector();
        Vector requiredFiles = new Vector();
        TaskList completedTasks = new TaskList();
        // Tasks that need to be downloaded, updated or cancelled
        Vector tasksToUpdate = new Vector();
        Vector tasksToDownload = new Vector();
        Vector tasksToCancel = new Vector();
        TaskList updatedTasks = new TaskList();

        // Get current tasks on the device
        TaskList deviceTasks = getClientContext().getClientDevice().getTasks();
        Enumeration iter = serverTasks.getTasks();
        while (iter.hasMoreElements()) {
            Task serverTask = (Task) iter.nextElement();
            Task deviceTask = deviceTasks.getTask(serverTask.getTaskID());
            // Device tasks are looked up by server task ID. Tasks known only to the device are
            // never visited, so they add nothing to the required sets and their components and
            // files fall to the cleanup.
            if (deviceTask != null) {
                // A device task whose completed state is 6 or 5 goes to the cancel list, whatever
                // its revision.
                if (deviceTask.getCompleted() == 6 || deviceTask.getCompleted() == 5) {
                    tasksToCancel.addElement(deviceTask);
                } else if (serverTask.getProjectRevision().getRevision() != deviceTask.getProjectRevision().getRevision()
                        || deviceTask.getProjectDownloadStatus() != Task.PROJECT_DOWNLOAD_STATUS_COMPLETED
                        || isUpdateLogoRequired(deviceTask.getProject().getProjectLogoFile(), serverTask.getProject().getProjectLogoFile())) {
                    // An update is needed when the project revision differs, when the earlier
                    // project download did not reach completed status, or when the logo changed.
                    // The server task is queued because it carries the new revision.
                    tasksToUpdate.addElement(serverTask);
                } else {
                    // The project is up to date so keep its existing user interface
                    UserInterface ui = getClientContext().getClientDevice().getUserInterface(serverTask);
                    // Add the user interface to the list of required components
                    requiredComponents.addElement(ui);
                    // Update the list of required files
                    getClientContext().getClientDevice().openUserInterface(ui);
                    // The user interface is opened only to list its files, and is closed once they
                    // are recorded.
                    Enumeration files = ui.getProjectFiles();
                    while (files.hasMoreElements()) {
                        ProjectFile file = (ProjectFile) files.nextElement();
                        requiredFiles.addElement(file);
                    }
                    getClientContext().getClientDevice().closeUserInterface(ui);
                    // Get the existing categories
                    Categories cats = getClientContext().getClientDevice().getCategories(serverTask);
                    // Add the categories to the list of required components
                    requiredComponents.addElement(cats);
                    // Get the existing variable definitions
                    VariableDefinitions varDefs = getClientContext().getClientDevice().getVariableDefinitions(serverTask);
                    // Add the variable definitions to the list of required components
                    requiredComponents.addElement(varDefs);
                    // The server task is marked complete and saved below in place of the device
                    // copy. It is not added to the returned list, since nothing was downloaded for
                    // it.
                    serverTask.setProjectDownloadStatus(Task.PROJECT_DOWNLOAD_STATUS_COMPLETED);
                    completedTasks.addTask(serverTask);
                    // The server task's logo is recorded as required; here it matches the device's
                    // logo by file ID and revision, since isUpdateLogoRequired returned false.
                    ProjectFile logo = serverTask.getProject().getProjectLogoFile();
                    if (logo != null) {
                        requiredFiles.addElement(logo);
                    }
                }
            } else {
                // No device copy of this task: its project is fetched from scratch.
                tasksToDownload.addElement(serverTask);
            }
        }

        // Remove cancelled or transferred tasks
        for (index = 0; index < tasksToCancel.size(); index++) {
            String name = "";
            try {
                Task task = (Task) tasksToCancel.elementAt(index);
                // Cancellation is reported to the server first, and the project name is read only
                // after that succeeds, so a failure is logged before name is set. Failures are
                // logged per task and the loop continues. Cancelled tasks never join the completed
                // list or the required sets.
                updateTaskState(task);
                name = task.getProject().getProjectName();
                if (task.getType() == Task.TYPE_TEST) {
                    name = "Test " + name;
                }
                getClientContext().getClientDevice().addSyncLogItem("Task(" + name + ") cancelled");
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to cancel task(" + name + ")", e);
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to cancel task(" + name + ")", e);
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to cancel task(" + name + ")", e);
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to cancel task(" + name + ")", e);
            }
        }

        // Skipped when nothing needs fetching; in that case the whole 60 percent share is reported
        // at once.
        if (tasksToDownload.size() != 0 || tasksToUpdate.size() != 0) {
            int nextIndex;
            // Integer share per project. For example, 2 updates and 3 new downloads give 60 / 5 =
            // 12. With 61 or more projects it is 0, and the per-project report below is skipped.
            int projectPercent = SYNC_PERCENT_PROJECTS / (tasksToDownload.size() + tasksToUpdate.size());

            if (tasksToUpdate.size() > 0) {
                getClientContext().getClientDevice().addSyncLogItem(tasksToUpdate.size() + " projects to update");
            }

            // Download the updated projects
            for (index = 0; index < tasksToUpdate.size(); index = nextIndex) {
                boolean syncProject;
                // Index stepping: on success nextIndex is decremented and the element removed,
                // then incremented at the end, so index stays put and reads the task that shifted
                // into that slot. On failure only the increment runs and the failed task stays in
                // the list. For example, with tasks A, B and C, if A succeeds, index 0 is read
                // again and now holds B.
                nextIndex = index;
                // Get the task
                Task task = (Task) tasksToUpdate.elementAt(index);
                try {
                    Vector projectComponents = new Vector();
                    Vector projectFiles = new Vector();
                    // Fresh vectors for each task, so a failing project adds nothing to the
                    // required sets. Its old or partly fetched components and files are then
                    // removed by the cleanup passes, unless a kept task also needs them.
                    syncProject = syncProject(task, projectComponents, projectFiles, projectPercent);
                    // The private syncProject returns true on every path that does not throw, so
                    // this branch runs whenever no exception was raised.
                    if (syncProject) {
                        // Remove this project from the tasks list
                        nextIndex--;
                        tasksToUpdate.removeElementAt(index);
                        projectsDownloaded++;
                        // Add the project components to the list of required components
                        int j;
                        for (j = 0; j < projectComponents.size(); j++) {
                            requiredComponents.addElement(projectComponents.elementAt(j));
                        }
                        // Add the project files to the list of required files
                        for (j = 0; j < projectFiles.size(); j++) {
                            requiredFiles.addElement(projectFiles.elementAt(j));
                        }
                        completedTasks.addTask(task);
                        updatedTasks.addTask(task);
                        getClientContext().getClientDevice().addSyncLogItem(task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " downloaded");
                    }
                } catch (AuthenticationException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                } catch (AuthorizationException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                } catch (DoesNotExistException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                } catch (IOException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                }

                // The project's share is reported after each task, whether it succeeded or failed.
                if (projectPercent > 0) {
                    getClientContext().getClientGUI().updateSyncProgress(projectPercent);
                }

                nextIndex++;
            }

            if (tasksToDownload.size() > 0) {
                getClientContext().getClientDevice().addSyncLogItem(tasksToDownload.size() + " new projects to download");
            }

            // Download any new projects
            for (int projectIndex = 0; projectIndex < tasksToDownload.size(); projectIndex = nextIndex) {
                boolean syncProject;
                nextIndex = projectIndex;
                // Get the task
                Task task = (Task) tasksToDownload.elementAt(projectIndex);
                try {
                    Vector projectComponents = new Vector();
                    Vector projectFiles = new Vector();
                    syncProject = syncProject(task, projectComponents, projectFiles, projectPercent);
                    if (syncProject) {
                        // Remove this project from the tasks list
                        nextIndex--;
                        tasksToDownload.removeElementAt(projectIndex);
                        projectsDownloaded++;
                        // Add the project components to the list of required components
                        int j;
                        for (j = 0; j < projectComponents.size(); j++) {
                            requiredComponents.addElement(projectComponents.elementAt(j));
                        }
                        // Add the project files to the list of required files
                        for (j = 0; j < projectFiles.size(); j++) {
                            requiredFiles.addElement(projectFiles.elementAt(j));
                        }
                        completedTasks.addTask(task);
                        updatedTasks.addTask(task);
                        getClientContext().getClientDevice().addSyncLogItem(task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " downloaded");
                    }
                } catch (AuthenticationException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                } catch (AuthorizationException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                } catch (DoesNotExistException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                } catch (IOException e) {
                    projectsFailed++;
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision(), e);
                }

                if (projectPercent > 0) {
                    getClientContext().getClientGUI().updateSyncProgress(projectPercent);
                }

                nextIndex++;
            }
        } else {
            // No downloads or updates: the full 60 percent share is reported at once, and the
            // cleanup passes still run below.
            getClientContext().getClientGUI().updateSyncProgress(SYNC_PERCENT_PROJECTS);
            getClientContext().getClientDevice().addSyncLogItem("No projects to download");
        }
        // Save the completed tasks
        getClientContext().getClientDevice().saveTasks(completedTasks);

        // Clean up the project components to make sure they are up to date
        cleanupProjectComponents(requiredComponents);

        // Clean up the project data files to make sure that they are needed and up to date
        cleanupProjectFiles(requiredFiles);
        // Holds only the tasks synced in this call; sync does not use this value.
        return updatedTasks;
    }

    /**
     * Both null means no logo on either side, giving false. Exactly one null means a logo was
     * added or removed, giving true. Otherwise the result is true when the file ID or the revision
     * differs; for example, the same ID at revision 2 on the device and 3 on the server gives
     * true.
     */
    private boolean isUpdateLogoRequired(ProjectFile deviceProject, ProjectFile serverProject) {
        boolean required = false;
        if (deviceProject != null || serverProject != null) {
            if (deviceProject == null || serverProject == null) {
                required = true;
            } else if (deviceProject.getFileID() != serverProject.getFileID()) {
                required = true;
            } else if (deviceProject.getRevision() != serverProject.getRevision()) {
                required = true;
            }
        }
        return required;
    }

    /**
     * Fetches one task's project in the same order as the private overload: user interface, its
     * resource files, categories, variable definitions, then the logo. It shows no GUI messages or
     * progress, records no required components or files, and runs no cleanup. Each helper skips
     * parts already present and rethrows failures after its own rollback, so a failing step stops
     * the later ones.
     */
    public void syncProject(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        downloadUserInterfaceForSingleTask(task);
        downloadProjectFiles(task);
        downloadCategoriesForSingleTask(task);
        downloadVariableDefinitionsForSingleTask(task);
        downloadProjectLogo(task);
    }

    /**
     * Downloads the user interface only when the device lacks its raw form. On any checked failure
     * it logs, deletes the possibly partial interface while ignoring errors there, and rethrows.
     * Either way it returns the device's interface object.
     */
    private UserInterface downloadUserInterfaceForSingleTask(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        UserInterface ui = getClientContext().getClientDevice().getUserInterface(task);
        if (!getClientContext().getClientDevice().hasRawUserInterface(ui)) {
            // Download the new user interface
            try {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface");
                downloadUserInterface(task);
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            }
        }
        return ui;
    }

    /**
     * Opens the raw user interface to list its resource files, and fetches each one the data
     * source lacks. A copy supplied by copySystemResource is used in preference to a download. Any
     * failure deletes the user interface too before rethrowing. The interface is closed in the
     * finally whichever way the loop ends.
     */
    private void downloadProjectFiles(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        UserInterface ui = getClientContext().getClientDevice().getUserInterface(task);
        ClientDataSource dataSource = getClientContext().getClientDataSource();
        // Load the RAW user interface for this task
        getClientContext().getClientDevice().openRawUserInterface(ui);
        try {
            // Check for any missing resources.
            Enumeration projectFilesIter = ui.getProjectFiles();
            int fileCount = ui.getProjectFileCount();
            if (fileCount > 0) {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " resource files");
            }
            while (projectFilesIter.hasMoreElements()) {
                ProjectFile projectFile = (ProjectFile) projectFilesIter.nextElement();
                if (!dataSource.hasProjectFile(projectFile)) {
                    try {
                        // Download the project file
                        if (!getClientContext().getClientDataSource().checkInternalStorageEnoughSpace(projectFile.getSize())) {
                            getClientContext().getClientDevice().addSyncLogItem("Not enough space to complete this opertaion");
                            throw new IOException("Not enough space to complete this opertaion");
                        }
                        // When copySystemResource returns true, the file came from the device
                        // itself, and no download or log line follows.
                        if (!getClientContext().getClientDevice().copySystemResource(projectFile)) {
                            downloadProjectFile(task.getProject(), projectFile);
                            getClientContext().getClientDevice().addSyncLogItem("Resource file(" + projectFile.getFilename() + ") downloaded");
                        }
                    } catch (IOException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        // Only the IOException path deletes the file itself, which also covers a
                        // partial write and the space failure.
                        try {
                            dataSource.deleteProjectFile(projectFile);
                        } catch (Exception e1) {
                        }
                        try {
                            // Remove any downloaded components if any error occurred
                            getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        } catch (Exception e1) {
                        }
                        throw e;
                    } catch (AuthenticationException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        try {
                            // Remove any downloaded components if any error occurred
                            getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        } catch (Exception e1) {
                        }
                        throw e;
                    } catch (AuthorizationException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        try {
                            // Remove any downloaded components if any error occurred
                            getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        } catch (Exception e1) {
                        }
                        throw e;
                    } catch (DoesNotExistException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        // Remove any downloaded components if any error occurred
                        getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        throw e;
                    }

                }
            }
        } finally {
            // Close the user interface and free resources
            getClientContext().getClientDevice().closeUserInterface(ui);
        }
    }

    /**
     * Same pattern as the user interface helper: categories are downloaded only when their raw
     * form is missing, and on failure they are deleted before the exception is rethrown.
     */
    private Categories downloadCategoriesForSingleTask(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        Categories cats = getClientContext().getClientDevice().getCategories(task);
        if (!getClientContext().getClientDevice().hasRawCategories(cats)) {
            try {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories");
                downloadCategories(task);
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            }
        }
        return cats;
    }

    /**
     * Same pattern again for variable definitions: fetched only when their raw form is missing,
     * and deleted before rethrowing on failure.
     */
    private VariableDefinitions downloadVariableDefinitionsForSingleTask(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        VariableDefinitions varDefs = getClientContext().getClientDevice().getVariableDefinitions(task);
        if (!getClientContext().getClientDevice().hasRawVariableDefinitions(varDefs)) {
            try {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables");
                downloadVariableDefinitions(task);
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            }
        }
        return varDefs;
    }

    /**
     * A project without a logo returns null and does nothing. A logo the data source already holds
     * is kept as it is, though the log line is written either way. On failure only the logo file
     * is deleted, and the other components stay.
     */
    private ProjectFile downloadProjectLogo(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        ClientDataSource dataSource = getClientContext().getClientDataSource();
        // Check if the project has a logo
        ProjectFile logoFile = task.getProject().getProjectLogoFile();
        if (logoFile != null) {
            getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " logo file");
            // Check that we have a logo file
            if (!dataSource.hasProjectFile(logoFile)) {
                try {
                    // Download this file
                    if (!getClientContext().getClientDevice().copySystemResource(logoFile)) {
                        downloadProjectFile(task.getProject(), logoFile);
                        getClientContext().getClientDevice().addSyncLogItem("Project logo file(" + logoFile.getFilename() + ") downloaded");
                    }
                } catch (IOException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                } catch (AuthenticationException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                } catch (AuthorizationException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                } catch (DoesNotExistException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                }
            }
        }
        return logoFile;
    }

    /**
     * Brings one project up to date and records what it needs. Each component is added to
     * requiredComponents before its download is tried, and each resource file and the logo to
     * requiredFiles. projectPercent is split into quarters; 12 gives 3 each, reported after the
     * interface, across the files, after categories and after definitions, and only while the
     * dialog flag is on. Returns true whenever it does not throw.
     */
    private boolean syncProject(Task task, Vector requiredComponents, Vector requiredFiles, int projectPercent) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException {
        int componentPercent = projectPercent / 4;
        ClientDataSource dataSource = getClientContext().getClientDataSource();

        // Get the user interface for this task
        UserInterface ui = getClientContext().getClientDevice().getUserInterface(task);
        // Add the user interface to the list of required components
        requiredComponents.addElement(ui);

        // Skipped when a raw interface is already stored, so a run interrupted after this step
        // does not fetch it again.
        if (!getClientContext().getClientDevice().hasRawUserInterface(ui)) {
            // Download the new user interface
            try {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface");
                if (m_showProjectSyncDialog) {
                    getClientContext().getClientGUI().displayDownloadingUserInterface(task.getProjectRevision());
                }
                downloadUserInterface(task);
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " user interface", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteUserInterface(ui, true);
                } catch (Exception e1) {
                }
                throw e;
            }
        }

        // First quarter, for the interface step, reported even when no download was needed.
        if (m_showProjectSyncDialog) {
            getClientContext().getClientGUI().updateSyncProgress(componentPercent);
        }

        // Load the RAW user interface for this task
        getClientContext().getClientDevice().openRawUserInterface(ui);
        // The raw interface opened just above supplies the file list; the finally below closes it
        // on every exit from the file loop.
        try {
            // Check for any missing resources.
            Enumeration projectFilesIter = ui.getProjectFiles();
            int fileCount = ui.getProjectFileCount();
            int filePercent = 0;
            if (fileCount > 0) {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " resource files");
                // Per-file share; for example, a quarter of 3 over 4 files gives 0, so each file
                // step reports nothing visible. With no files, the whole quarter is reported at
                // once instead.
                filePercent = componentPercent / fileCount;
            } else if (m_showProjectSyncDialog) {
                getClientContext().getClientGUI().updateSyncProgress(componentPercent);
            }
            while (projectFilesIter.hasMoreElements()) {
                ProjectFile projectFile = (ProjectFile) projectFilesIter.nextElement();
                // Files the data source already holds are not fetched, but they are still recorded
                // as required below, so the cleanup keeps them.
                if (!dataSource.hasProjectFile(projectFile)) {
                    try {
                        // Download the project file
                        if (m_showProjectSyncDialog) {
                            getClientContext().getClientGUI().displayDownloadingProjectFile(task.getProject(), projectFile);
                        }
                        if (!getClientContext().getClientDataSource().checkInternalStorageEnoughSpace(projectFile.getSize())) {
                            getClientContext().getClientDevice().addSyncLogItem("Not enough space to complete this opertaion");
                            throw new IOException("Not enough space to complete this opertaion");
                        }
                        if (!getClientContext().getClientDevice().copySystemResource(projectFile)) {
                            downloadProjectFile(task.getProject(), projectFile);
                            getClientContext().getClientDevice().addSyncLogItem("Resource file(" + projectFile.getFilename() + ") downloaded");
                        }
                    } catch (IOException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        try {
                            dataSource.deleteProjectFile(projectFile);
                        } catch (Exception e1) {
                        }
                        try {
                            // Remove any downloaded components if any error occurred
                            getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        } catch (Exception e1) {
                        }
                        throw e;
                    } catch (AuthenticationException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        try {
                            // Remove any downloaded components if any error occurred
                            getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        } catch (Exception e1) {
                        }
                        throw e;
                    } catch (AuthorizationException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        try {
                            // Remove any downloaded components if any error occurred
                            getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        } catch (Exception e1) {
                        }
                        throw e;
                    } catch (DoesNotExistException e) {
                        getClientContext().getClientDevice().addSyncLogItem("Failed to download resource file " + projectFile.getFilename(), e);
                        // Remove any downloaded components if any error occurred
                        getClientContext().getClientDevice().deleteUserInterface(ui, true);
                        throw e;
                    }

                }
                // Reported for every listed file, whether it was fetched or already present.
                if (m_showProjectSyncDialog) {
                    getClientContext().getClientGUI().updateSyncProgress(filePercent);
                }
                // Add the project file to the list of required files
                requiredFiles.addElement(projectFile);
            }
        } finally {
            // Close the user interface and free resources
            getClientContext().getClientDevice().closeUserInterface(ui);
        }
        // Get the categories for this task
        Categories cats = getClientContext().getClientDevice().getCategories(task);
        // Add the categories to the list of required components
        requiredComponents.addElement(cats);
        // Categories follow the same skip-if-present, delete-on-failure rule as the interface; the
        // dialog message is shown only when a download actually starts.
        if (!getClientContext().getClientDevice().hasRawCategories(cats)) {
            try {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories");
                if (m_showProjectSyncDialog) {
                    getClientContext().getClientGUI().displayDownloadingCategories(task.getProjectRevision());
                }
                downloadCategories(task);
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " categories", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteCategories(cats, true);
                } catch (Exception e1) {
                }
                throw e;
            }
        }

        if (m_showProjectSyncDialog) {
            getClientContext().getClientGUI().updateSyncProgress(componentPercent);
        }

        // Get the variable definitions for this task
        VariableDefinitions varDefs = getClientContext().getClientDevice().getVariableDefinitions(task);
        // Add the variable definitions to the list of required components
        requiredComponents.addElement(varDefs);
        // For variable definitions the dialog message goes out before the try, but it still runs
        // only when a download is needed.
        if (!getClientContext().getClientDevice().hasRawVariableDefinitions(varDefs)) {
            if (m_showProjectSyncDialog) {
                getClientContext().getClientGUI().displayDownloadingVariables(task.getProjectRevision());
            }
            try {
                getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables");
                downloadVariableDefinitions(task);
            } catch (IOException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthenticationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (AuthorizationException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            } catch (DoesNotExistException e) {
                getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " variables", e);
                try {
                    // Remove any downloaded components if any error occurred
                    getClientContext().getClientDevice().deleteVariableDefinitions(varDefs, true);
                } catch (Exception e1) {
                }
                throw e;
            }
        }

        if (m_showProjectSyncDialog) {
            getClientContext().getClientGUI().updateSyncProgress(componentPercent);
        }

        // Check if the project has a logo
        ProjectFile logoFile = task.getProject().getProjectLogoFile();
        // The logo is recorded as required only when the project has one. A logo failure deletes
        // just the logo file. The interface, categories and definitions fetched above stay stored,
        // but because the caller discards this task's vectors, they are absent from the required
        // sets for the cleanup.
        if (logoFile != null) {
            getClientContext().getClientDevice().addSyncLogItem("Downloading " + task.getProject().getProjectName() + " revision " + task.getProjectRevision().getRevision() + " logo file");
            // Check that we have a logo file
            if (!dataSource.hasProjectFile(logoFile)) {
                try {
                    // Download this file
                    if (m_showProjectSyncDialog) {
                        getClientContext().getClientGUI().displayDownloadingProjectFile(task.getProject(), logoFile);
                    }
                    if (!getClientContext().getClientDevice().copySystemResource(logoFile)) {
                        downloadProjectFile(task.getProject(), logoFile);
                        getClientContext().getClientDevice().addSyncLogItem("Project logo file(" + logoFile.getFilename() + ") downloaded");
                    }
                } catch (IOException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                } catch (AuthenticationException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                } catch (AuthorizationException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                } catch (DoesNotExistException e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to download " + task.getProject().getProjectName() + " logo", e);
                    try {
                        // Delete the logo file
                        dataSource.deleteProjectFile(logoFile);
                    } catch (Exception e1) {
                    }
                    throw e;
                }
            }
            // Add the logo file to the list of required files
            requiredFiles.addElement(logoFile);
        }
        // Every path reaching here succeeded; failures leave by exception instead.
        return true;
    }

    /**
     * Deletes the three components of one task: categories, then the user interface, then the
     * variable definitions. The first exception stops the rest and is ignored, so later components
     * can remain on the device.
     */
    public void cleanupProjectComponents(Task task) {
        try {
            // Get the project components of this task
            UserInterface ui = getClientContext().getClientDevice().getUserInterface(task);
            Categories category = getClientContext().getClientDevice().getCategories(task);
            VariableDefinitions varDefs = getClientContext().getClientDevice().getVariableDefinitions(task);
            // Delete the categories
            getClientContext().getClientDevice().deleteCategories(category);
            // Delete the user interface
            getClientContext().getClientDevice().deleteUserInterface(ui);
            // Delete the variable definitions
            getClientContext().getClientDevice().deleteVariableDefinitions(varDefs);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps a device component when any required component has the same component ID; the type is
     * not compared. Otherwise it deletes the component by its type code, with the switch casting 1
     * to variable definitions, 2 to categories and 3 to a user interface, and leaving other codes
     * alone. One try covers the whole sweep, so an exception ends it and is ignored.
     */
    private void cleanupProjectComponents(Vector requiredComponents) {
        int i;
        try {
            // Get any current components on the device
            Vector deviceComponents = getClientContext().getClientDevice().getProjectComponents();
            Enumeration iter = deviceComponents.elements();
            while (iter.hasMoreElements()) {
                boolean required = false;
                ProjectComponent deviceComponent = (ProjectComponent) iter.nextElement();
                for (i = 0; i < requiredComponents.size(); i++) {
                    ProjectComponent component = (ProjectComponent) requiredComponents.elementAt(i);
                    if (deviceComponent.getComponentID() == component.getComponentID()) {
                        required = true;
                        break;
                    }
                }
                if (!required) {
                    switch (deviceComponent.getComponentType()) {
                        case 1:
                            getClientContext().getClientDevice().deleteVariableDefinitions((VariableDefinitions) deviceComponent);
                            break;
                        case 2:
                            getClientContext().getClientDevice().deleteCategories((Categories) deviceComponent);
                            break;
                        case 3:
                            getClientContext().getClientDevice().deleteUserInterface((UserInterface) deviceComponent);
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every file listed by the task's user interface. A failed delete skips only that
     * file, while a failure getting the interface ends the method quietly.
     */
    public void cleanupProjectFiles(Task task) {
        // Remove Project Files
        try {
            ClientDataSource dataSource = getClientContext().getClientDataSource();
            UserInterface ui = getClientContext().getClientDevice().getUserInterface(task);
            Enumeration iter = ui.getProjectFiles();
            while (iter.hasMoreElements()) {
                try {
                    ProjectFile fileToRemove = (ProjectFile) iter.nextElement();
                    dataSource.deleteProjectFile(fileToRemove);
                } catch (Exception e) {
                    // Nothing to do
                }
            }
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * A device file survives only when some required file has the same file ID and the same
     * revision. For example, a file held at revision 2 while revision 3 is required is deleted
     * even though its ID matches. An exception ends the sweep and is ignored.
     */
    private void cleanupProjectFiles(Vector requiredFiles) {
        int i;
        try {
            ClientDataSource dataSource = getClientContext().getClientDataSource();
            // Get any current project files on the device
            Vector deviceProjectFiles = dataSource.getProjectFiles();
            Enumeration iter = deviceProjectFiles.elements();
            while (iter.hasMoreElements()) {
                boolean required = false;
                ProjectFile deviceFile = (ProjectFile) iter.nextElement();
                for (i = 0; i < requiredFiles.size(); i++) {
                    ProjectFile projectFile = (ProjectFile) requiredFiles.elementAt(i);
                    // The ID match alone is not enough; the revision must also be equal before the
                    // file counts as required.
                    if (deviceFile.getFileID() == projectFile.getFileID()) {
                        if (deviceFile.getRevision() == projectFile.getRevision()) {
                            required = true;
                            break;
                        }
                    }
                }
                if (!required) {
                    dataSource.deleteProjectFile(deviceFile);
                }
            }
        } catch (Exception e) {
        }
    }

    public abstract void checkCreateResponseID(int responseID) throws IOException, AuthenticationException, AuthorizationException;

    /**
     * Called by sync right after the certificate is obtained. Any exception it throws aborts the
     * whole sync before responses are uploaded.
     */
    public abstract void checkDeviceCertificate(String certificate) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract void checkSaveResponse(int responseID) throws IOException, AuthenticationException, AuthorizationException;

    public abstract void checkSaveResponseFile(int first, int second, int third) throws IOException, AuthenticationException, AuthorizationException;

    /**
     * Called from sync's finally block, so it also runs after failures. Its IOException is
     * discarded there.
     */
    public abstract void close() throws IOException;

    public abstract void confirmPushMessage(int messageID) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract void createAnonUser() throws IOException;

    /**
     * Called by sync only when the device has no stored certificate. The result is stored on the
     * device before it is checked.
     */
    public abstract String createDeviceCertificate() throws IOException;

    /**
     * Supplies a server ID for a response whose own ID is zero or negative. uploadResponses saves
     * that ID locally at once.
     */
    public abstract int createResponseID() throws IOException, AuthenticationException, AuthorizationException;

    /**
     * Called when the device lacks raw categories for the task. Its failures lead to deletion of
     * those categories before being rethrown.
     */
    public abstract void downloadCategories(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract Message downloadMessage(int messageID) throws IOException, AuthenticationException;

    public abstract MessageList downloadMessages(MessageQuery messageQuery) throws IOException, AuthenticationException;

    /**
     * Used for resource and logo files that copySystemResource did not supply. Callers check free
     * space first for resource files, but not for logos.
     */
    public abstract void downloadProjectFile(Project project, ProjectFile projectFile) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract void downloadResource(String resourceName, OutputStream outputStream) throws IOException;

    public abstract Response downloadResponse(int responseID) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    /**
     * Called only for tasks whose open response count is above zero. The returned list is matched
     * to local responses by response ID.
     */
    public abstract ResponseList downloadResponseList(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract Task downloadTask(int taskID) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    /**
     * Receives the device's own task query. The resulting list drives both project sync and
     * response download within sync.
     */
    public abstract TaskList downloadTaskList(TaskQuery taskQuery) throws IOException, AuthenticationException;

    /**
     * Called when hasRawUserInterface is false for the task's interface; a failure leads to that
     * interface being deleted.
     */
    public abstract void downloadUserInterface(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract void downloadVariableDefinitions(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    /**
     * Receives the response and the device's variables object for it, and is called before the
     * response is saved locally.
     */
    public abstract void downloadVariables(Response response, Variables variables) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract int getConnectionType();

    public abstract boolean isOnline();

    public abstract boolean isOnlineJ2ME();

    public abstract void login() throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException, DeviceDisabledException;

    /**
     * Called first in sync. An IOException here propagates, though close still runs in the
     * finally.
     */
    public abstract void open() throws IOException;

    public abstract int redeemTaskInvite(String inviteCode) throws IOException, AuthenticationException, DoesNotExistException, OverQuotaException, ExpiredException;

    public abstract SyncCheckItem requestSyncCheck() throws IOException, AuthenticationException;

    public abstract void sendMessage(Message message) throws IOException, AuthenticationException;

    /**
     * Called for each device task queued for cancellation. Failures are logged per task and do not
     * stop the others.
     */
    public abstract void updateTaskState(Task task) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    public abstract void uploadDeviceInfo() throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    /**
     * Called once per selected response after its file step. The returned int is not used here.
     */
    public abstract int uploadResponse(Response response, Variables variables) throws IOException, AuthenticationException, AuthorizationException, DoesNotExistException;

    /**
     * Called for each file variable that passes the missing-or-present test. Any of its failures
     * ends the file loop for that response.
     */
    public abstract int uploadResponseFile(Response response, Variable variable) throws IOException, AuthenticationException, AuthorizationException;
}
