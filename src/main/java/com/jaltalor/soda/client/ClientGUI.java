package com.jaltalor.soda.client;

import com.jaltalor.soda.client.micro.MicroClientForm;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;

/**
 * An interface that describes an object used by the client to
 * display its user interface.
 */
public interface ClientGUI {

    /**
     * Triggers the GUI to display the home screen.
     */
    public void displayHome();

    /**
     * Triggers the GUI to display the provided form.
     * @param form The SODAForm to be displayed.
     */
    public void displayForm(SODAForm form);

    /**
     * Triggers the GUI to display the survey home screen to a user.
     * @param view The task that should be displayed in the survey home screen.
     */
    public void displaySurveyHome(Task view);

    /**
     * Triggers the GUI to display a warning message modally.
     * @param error The warning message to display.
     */
    public void displayWarningMessageModally(String error);

    /**
     * Triggers the GUI to display an error message modally.
     * @param error The error message to display.
     */
    public void displayErrorMessageModally(String error);

    /**
     * Triggers the GUI to display an error message modally.
     * @param message The error message to display.
     * @param error The error to display with the stack trace.
     */
    public void displayErrorMessageModally(String message, Exception error);

    /**
     * Triggers the GUI to display a wait message non-modally (in other words until it is reset either through
     * the cancelCurrentModal() or cancelModals() method)
     * @param message The wait message to display not modally
     */
    public void displayWaitMessage(String message);
    
    /**
     * Triggers the GUI to display an informational message modally.
     * @param info The informational message to display.
     */
    public void displayInfoMessageModally(String info);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
    public void displayValidationErrorMinNumeric(SODAVar variable);

    /**
     * Triggers the GUI to display a warning for saving file
     * @param variable The file variable that has values being limited.
     */
    public void displayValidationErrorFileSaving(SODAVar variable);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
    public void displayValidationErrorMaxNumeric(SODAVar variable);

    /**
     * Triggers the GUI to display a missing value message modally.
     * @param variable The variable that is missing a value.
     */
    public void displayValidationErrorMissing(SODAVar variable);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
    public void displayValidationErrorMinSet(SODAVar variable, double i);
    
    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
  public void displayValidationErrorMaxSet(SODAVar variable);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
    public void displayValidationErrorMinRank(SODAVar variable, double i);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
    public void displayValidationErrorMaxRank(SODAVar variable);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
  public void displayValidationErrorMinString(SODAVar variable);

    /**
     * Triggers the GUI to display an value being limited message modally.
     * @param variable The variable that has values being limited.
     */
  public void displayValidationErrorMaxString(SODAVar variable);
    
    /**
     * Triggers the GUI to skip the currently processing delayed activity.
     */
    public void skipDelayedProcessing();

    /**
     * Triggers the GUI to display delayed processing.
     * @param timeout The timeout of the delayed processing.
     */
    public void displayDelayedProcessing(int timeout);

    /**
     * Triggers the GUI to display the downloading of categories.
     * @param view The ProjectRevision which contains the Categories.
     */
    public void displayDownloadingCategories(ProjectRevision view);

    /**
     * Triggers the GUI to display the downloading of a UserInterface.
     * @param pri The ProjectRevision which contains the UserInterface.
     */
    public void displayDownloadingUserInterface(ProjectRevision pri);

    /**
     * Triggers the GUI to display the downloading of VariableDefinitions.
     * @param pri The ProjectRevision which contains the VariableDefinitions.
     */
    public void displayDownloadingVariables(ProjectRevision pri);

    /**
     * Triggers the GUI to display the downloading of a project file.
     * @param project The Project which contains the file.
     * @param projFile The file being downloaded.
     */
    public void displayDownloadingProjectFile(Project project,ProjectFile projFile);

    /**
     * Triggers the GUI to display the downloading of tasks.
     */
    public void displayDownloadingTasks();

    /**
     * Triggers the GUI to display the downloading of a task.
     */
    public void displayDownloadingTask();

    /**
     * Triggers the GUI to display the downloading of invites.
     */
    public void displayDownloadingInvites();

    /**
     * Triggers the GUI to display the uploading of the specific response.
     */
    public void displayUploadingResponse(Response thisHistory);

    /**
     * Triggers the GUI to display the task removed screen.
     */
    public void displayTaskRemoved();

    /**
     * Triggers the GUI to display the task over quota screen.
     */
    public void displayTaskOverQuota();

    /**
     * Triggers the GUI to display the specified image.
     * @param filename The name of the file to display.
     * @param icon The icon of the image.
     * @param bytes The image data.
     */
    public void displayImage(String filename, String icon, byte[] bytes);

    /**
     * Triggers the GUI to cancel the currently visible modal.
     * if one exists.
     */
    public void cancelCurrentModal();

    /**
     * Triggers the GUI to cancel all modals that are being processed.
     */
    public void cancelModals();

    /**
     * Triggers the GUI to display the license modally
     * @return Whether the user agrees to the license terms.
     */
    public boolean displayLicenseModally();

    /**
     * Triggers the GUI to display the device languages modally
     */
    public void displayLanguagesModally();
 
    /**
     * Triggers the GUI to display the syncing screen
     */
    public void displaySyncStart();

    /**
     * Triggers the GUI to display the sync confirmation screen and upload progress bar.
     */
    public void displaySyncConfirmation(int responses, int files, int invites, int tasks, int messages, int total);

    /**
     * Triggers the GUI to update the sync progress.
     * @param index The progress value.
     */
    public void updateSyncProgress(int index);

    /**
     * Triggers the GUI to display a message indicating that the device certificate is being checked.
     */
    public void displayCheckingDeviceCertificate();

    /**
     * Gets the error message shown when there is no connection.
     * @return The no connection error message.
     */
    public String getNoConnectionErrorMessage();

    /**
     * Gets the width of the screen.
     */
    public int getScreenWidth();

    /**
     * Gets the height of the screen.
     */
    public int getScreenHeight();
    
    /**
     * Returns the current displaying screen.
     */
    public MicroClientForm getCurrentDisplay();
    
    /**
     * Returns the text as client identify it in the defined resource.
     */
    public String getString(String txt);
}
