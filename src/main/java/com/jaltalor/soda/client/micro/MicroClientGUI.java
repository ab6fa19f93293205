/*
 * Drives screen switching for a MIDlet-style UI hosted on Android. Full-screen forms are swapped
 * through Display, and the last one shown is kept in m_currentForm so that modals, dialogs and
 * task screens can return to it. Messages, modal forms and processing screens are queued on the
 * client context's modal manager. A caller that must wait blocks on a SharedSemaphore until the
 * queued item calls release() when it closes. Background threads run delayed processing and
 * runTask, coordinated by volatile flags and by synchronized blocks on this object and on
 * m_delayProcessingLock. Nested listener classes turn login, sync and survey-code failures into
 * warning or error modals.
 */
package com.jaltalor.soda.client.micro;

import android.app.Activity;
import android.os.Handler;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientGUI;
import com.jaltalor.soda.client.ClientModalManager;
import com.jaltalor.soda.client.SODAForm;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;
import com.jaltalor.soda.client.events.LoginTestEvent;
import com.jaltalor.soda.client.events.SurveyCodeEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.micro.comms.ServerUnavailableException;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

import javame.text.DecimalFormat;
import javame.text.NumberFormat;

public class MicroClientGUI extends ClientContextAware implements ClientGUI  {
    /**
     * Set by skipDelayedProcessing to end the polling loop in displayDelayedProcessing and to stop
     * an already queued delayed-processing item from showing; volatile because that loop reads it
     * from its own thread.
     */
    private volatile boolean skipDelayedProcessDialog = false;
    /**
     * Bound to the Looper of the thread that constructs this object, so runnables posted here run
     * on that thread rather than on the caller's.
     */
    private Handler handler = new Handler();
    private MIDlet m_midlet;
    /**
     * The last form passed to display(); closing a message, modal form or runTask screen makes
     * this current again.
     */
    private MicroClientForm m_currentForm;
    /**
     * Modal ID of the most recently requested message, compared case-insensitively to drop an
     * immediate repeat; reset to empty when a message is closed.
     */
    private String m_lastMessageModalID = "";
    /**
     * Cleared by cancelModals so that displayModally does nothing until display(), displayMessage
     * or displayDialog sets it again.
     */
    private volatile boolean showModals = true;
    /**
     * Lets runTask's timer thread skip the processing screen once the worker has already finished.
     */
    private volatile boolean m_showProcessing = true;
    /**
     * True while a displayModally form is on screen; processing and delayed-processing items check
     * it so they do not cover that form.
     */
    private boolean isOtherModalOpened = false;
    /**
     * Guarded by m_delayProcessingLock; true once the delayed-processing thread has queued its
     * screen, so it is queued only once per modal-free stretch.
     */
    private boolean isDelayedProcessingOpened = false;
    private Object m_delayProcessingLock = new Object();

    public MicroClientGUI(MIDlet midlet, ClientContext clientContext) {
        super(clientContext);
        m_midlet = midlet;
    }

    public Display getDisplay() {
        return Display.getDisplay(m_midlet);
    }
    public MIDlet getMIDlet() {
        return m_midlet;
    }
    public MicroClientForm getCurrentDisplay() {
        return m_currentForm;
    }

    /**
     * Switching forms re-enables modals and asks the modal manager to clear its queue, then
     * disables the form refresher and unbinds the form updater before the new form becomes
     * current. Without that order, the old form could still receive updates. Any exception is
     * logged and not rethrown, so the previous screen may stay visible.
     */
    public void display(MicroClientForm display) {
        showModals = true;
        getClientContext().getModalManager().notifyManagerWithClear();
        try {
            if (getClientContext().getFormRefresher() != null) {
                getClientContext().getFormRefresher().disableForm();
            }
            //Reset form binding
            getClientContext().getFormUpdater().bindForm(null);
            m_currentForm = display;
            // A form that asks to skip redraw is still made current, but its onShow setup does not
            // run again.
            if (!display.isSkipRedraw()) {
              display.onShow();
            }
            Display.getDisplay(m_midlet).setCurrent(display);
            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), display);
            // The repaint is posted through the handler, so display() can be called from a non-UI
            // thread.
            refreshAndroidView();
            System.gc();
        } catch (Exception e) {
            SODALogger.logError("Failed to display form", e);
        }
    }

    /**
     * Posts the repaint instead of calling it directly, so this is safe to call from any thread
     * that holds this object.
     */
    public void refreshAndroidView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Display.getDisplay(m_midlet).requestRepaint();
            }
        });
    }

    public void postAndroidViewRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void displayMessage(final MicroFormMessage message, final MessageListener listener) {
        displayMessage(message, listener, false);
    }

    /**
     * A non-empty modal ID equal to the previous one marks a duplicate, which is neither queued
     * nor waited on. For example, two calls in a row with ID "sync" show only the first until it
     * is closed, because closing resets the stored ID to "". An empty ID never counts as a
     * duplicate but still replaces the stored ID.
     */
    public void displayMessage(final MicroFormMessage message, final MessageListener listener, boolean neverLock) {
        boolean duplicateModal = false;
        if (message.getModalID().length() > 0) {
            duplicateModal = message.getModalID().equalsIgnoreCase(m_lastMessageModalID);
        }
        m_lastMessageModalID = message.getModalID();
        SharedSemaphore shared = null;
        // The caller blocks only when there is a listener to notify and neverLock is false;
        // otherwise the item is queued and the method returns at once.
        if (listener != null && !neverLock) {
             shared = new SharedSemaphore();
        }
        if (!duplicateModal) {
            getClientContext().getModalManager().queueModal(new ClientModalManager.ModalItem(shared) {
                @Override
                public void show() {
                    showModals = true;
                    message.onShow();
                    // Every command closes the message, and the screen goes back to m_currentForm
                    // rather than to whatever was showing before.
                    message.setCommandListener(new CommandListener() {
                        @Override
                        public void commandAction(Command command, Displayable displayable) {
                            m_lastMessageModalID = "";
                            Display.getDisplay(m_midlet).setCurrent(m_currentForm);
                            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), m_currentForm);
                           // release() is reached only through this branch, which is also the only
                           // case where a semaphore may exist.
                           if (listener != null) {
                                listener.onClose();
                                release();
                            }
                        }
                    });
                    MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), message);
                    Display.getDisplay(m_midlet).setCurrent(message);
                }
            });
            // Waits here until the message's command listener runs onClose and releases the
            // semaphore.
            if (shared != null) {
                //Block thread waiting for shared semaphore
                shared.lock();
            }
        }
    }

    /**
     * Bypasses the modal manager queue and does not block: the dialog is shown at once. Any
     * command restores the screen that was current before it and reports dialog.getSelected() to
     * the listener, which must not be null. The previous screen is cast to Form, so it must be
     * one.
     */
    public void displayDialog(final MicroFormDialog dialog, final DialogListener listener) {
        showModals = true;
        dialog.onShow();
        final Displayable prev = Display.getDisplay(m_midlet).getCurrent();
        dialog.setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable displayable) {
                if (prev != null) {
                    Display.getDisplay(m_midlet).setCurrent(prev);
                    MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), (Form) prev);
                }
                listener.onSelected(dialog.getSelected());
                dialog.onHide();
            }
        });
        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), dialog);
        Display.getDisplay(m_midlet).setCurrent(dialog);
    }

    /**
     * Hide the modal of the current form and close the options menu
     */
    public void cancelCurrentModal() {
        synchronized (this) {
            final Displayable dis = Display.getDisplay(m_midlet).getCurrent();
            if (dis instanceof MicroClientForm) {
                // The client context itself is cast to AndroidMidlet, so this only works when the
                // context is the Android midlet.
                final  AndroidMidlet midlet = (AndroidMidlet) getClientContext();
                ((Activity) midlet.getMidletBridge()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MidletBridge) midlet.getMidletBridge()).closeOptionsMenu();
                    }
                });
                MicroClientForm form = (MicroClientForm) dis;
                form.hideModal();
            }
            // Wakes one thread waiting on this object's monitor; the synchronized block is what
            // allows notify() to be called.
            notify();
        }
    }

    /**
     * Cancel all modals, except runTask/processing screen
     */
    public void cancelModals() {
        // Unlike cancelCurrentModal, this neither hides the form's modal nor touches a processing
        // screen. It only closes the options menu and suppresses further displayModally calls.
        synchronized (this) {
            final Displayable dis = Display.getDisplay(m_midlet).getCurrent();
            if (dis instanceof MicroClientForm) {
                final  AndroidMidlet midlet = (AndroidMidlet) getClientContext();
                ((Activity) midlet.getMidletBridge()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MidletBridge) midlet.getMidletBridge()).closeOptionsMenu();
                    }
                });
            }
            showModals = false;
            notify();
        }
    }


    /**
     * Display modal and wait until it is closed
     * @param modal
     */
    public void displayModally(final ModalForm modal) {
        displayModally(modal, true);
    }

    /**
     * With modals suppressed, this returns immediately without showing the form or blocking, so
     * callers that read a result afterwards get the form's unchanged state. Otherwise the form is
     * queued; when shown, it sets isOtherModalOpened, which holds back processing screens.
     */
    public void  displayModally(final ModalForm form, boolean shouldWait) {
        if (showModals) {
            SharedSemaphore shared = null;
            if (shouldWait) {
                shared = new SharedSemaphore();
            }
            getClientContext().getModalManager().queueModal(new ClientModalManager.ModalItem(shared) {
                @Override
                public void show() {
                    isOtherModalOpened = true;
                    form.onShow();
                    Display.getDisplay(m_midlet).setCurrent(form);
                    form.setCommandListener(new CommandListener() {
                        @Override
                        public void commandAction(Command command, Displayable displayable) {
                            // Holds this object's monitor because notify() below requires it, and
                            // so that closing does not interleave with runTask or the cancel
                            // methods.
                            synchronized (MicroClientGUI.this) {
                                // The form decides whether the command closes it; on false it
                                // stays open and the waiting caller keeps blocking.
                                if (form.modalCommandAction(command, displayable)) {
                                    if (m_currentForm != null) {
                                        // The underlying form's native view is rebuilt before it
                                        // becomes current again, then the modal is hidden and the
                                        // semaphore released.
                                        m_currentForm.reloadNativeView();
                                        Display.getDisplay(m_midlet).setCurrent(m_currentForm);

                                    }
                                    form.onHide();
                                    MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), m_currentForm);
                                    isOtherModalOpened = false;
                                    MicroClientGUI.this.notify();
                                    release();
                                }
                            }
                        }
                    });
                }
            });
            // Menu visibility is set for the modal form before blocking, since the caller will not
            // return until release().
            if (shouldWait) {
                MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), form);
                shared.lock();
            }
        }
    }

    /**
     * Runs the task on a worker thread, and a second thread shows a processing screen. Both
     * threads synchronize on this object, so the outcome depends on which takes the lock first. If
     * the worker finishes first, m_showProcessing is false and no processing screen ever appears.
     * Otherwise the processing screen shows and the worker later replaces it with m_currentForm.
     * Neither path goes through the modal manager, and the method returns without waiting.
     */
    public void runTask(final String processingMessage, final Runnable task) {
        m_showProcessing = true;
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MicroClientGUI.this) {
                    if (m_showProcessing) {
                        MicroFormProcessing processing = new MicroFormProcessing();
                        processing.setMessage(processingMessage);
                        Display.getDisplay(m_midlet).setCurrent(processing);
                    }
                }
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
                // Clearing the flag and restoring the form under one lock means the timer cannot
                // put a processing screen over the restored form afterwards.
                synchronized (MicroClientGUI.this) {
                    m_showProcessing = false;
                    Display.getDisplay(m_midlet).setCurrent(m_currentForm);
                }
            }
        });
        worker.start();
        timer.start();
    }

    public int getScreenWidth()  {
        return Display.getScreenWidth();
    }

    public int getScreenHeight() {
        return Display.getScreenHeight();
    }

    public void displayHome() {
        //Displays projects home
        MicroFormTaskList frmTaskList = new MicroFormTaskList(getClientContext());
        display(frmTaskList);
    }

    public void displaySettings() {
        //Display Settings form
        MicroFormSettings frmSettings = new MicroFormSettings(getClientContext());
        display(frmSettings);
    }

    public void displayMessageHome() {
        //Display Messages form
        MicroFormMessageHome frmMessageHome = new MicroFormMessageHome(getClientContext());
        display(frmMessageHome);
    }

    public void displayMessageOutbox() {
        MicroFormMessageOutbox frmMessageHome = new MicroFormMessageOutbox(getClientContext());
        display(frmMessageHome);
    }

    public void displayResponseList(Task task) {
        //Displays survey responses form
        MicroFormTaskResponseList frmSurveyHome = new MicroFormTaskResponseList(getClientContext(),
                task);
        display(frmSurveyHome);
    }

    public void displaySurveyHome(Task task) {
        displayResponseList(task);
    }

    public void displayForm(SODAForm form) {
        //clear processing messages
        getClientContext().getModalManager().clearProcessings();
        //onShows() script.
        getClientContext().getClientEngine().processOnShowScript();
        MicroFormQuestion frmQuestion = new MicroFormQuestion(getClientContext(), form);
        display(frmQuestion);
    }

    public boolean displayLicenseModally() {
        MicroFormLicense frmLicense = new MicroFormLicense(getClientContext(), false);
        displayModally(frmLicense);
        return frmLicense.getAccepted();
    }

    public void displayLanguagesModally() {
        MicroFormLanguage frmLanguages = new MicroFormLanguage(getClientContext());
        displayModally(frmLanguages);
    }

    /**
     * Returns the id unchanged; no lookup is done.
     */
    public String getString(String id) {
        return id;
    }

    public void displaySyncStart() {
        displayProcessing(Locale.get(372) + "...");
    }

    /**
     * Progress is applied only if a processing screen is currently shown; otherwise the value is
     * dropped.
     */
    public void updateSyncProgress(int percentComplete) {
        Displayable current = Display.getDisplay(m_midlet).getCurrent();
        if (current instanceof MicroFormProcessing) {
            MicroFormProcessing processing = (MicroFormProcessing) current;
            processing.updateProgressBar(percentComplete);
        }
    }

    /**
     * Nothing is shown when all six counts are zero. Each count line is added only when its value
     * is above zero. For example, 3 uploaded and 1 failed upload give a header line, an uploaded
     * line with 3, and a failed line with 1. Because a failure occurred, the method then adds a
     * closing line and shows a two-option dialog. Choosing the second option opens the comm log.
     */
    public void displaySyncConfirmation(int responsesUploaded, int responsesFailedUpload, int projectsDownloaded,
                                        int projectsFailedDownload, int responsesDownloaded, int responsesFailedDownload) {

        boolean errorOccurred;
        // Any failed upload or download makes the result an error.
        if ((responsesFailedUpload + projectsFailedDownload + responsesFailedDownload) > 0) {
            errorOccurred = true;
        } else {
            errorOccurred = false;
        }

        boolean changesMade;
        // Successes and failures are summed together, so a sync where everything failed still
        // counts as having changes to report.
        if ((responsesUploaded + responsesFailedUpload + projectsDownloaded + projectsFailedDownload +
                responsesDownloaded + responsesFailedDownload) > 0) {
            changesMade = true;
        } else {
            changesMade = false;
        }


        StringBuffer msgBuffer = new StringBuffer();

        if (changesMade) {
            if (errorOccurred) {
                msgBuffer.append(Locale.get(394) + "\n");
            } else {
                msgBuffer.append(Locale.get(400) + "\n");
            }
            if (responsesUploaded > 0) {
                msgBuffer.append("\n" + Locale.get(402) + " ");
                msgBuffer.append(responsesUploaded);
            }
            if (projectsDownloaded > 0) {
                msgBuffer.append("\n" + Locale.get(401) + " ");
                msgBuffer.append(projectsDownloaded);
            }
            if (responsesDownloaded > 0) {
                msgBuffer.append("\n" + Locale.get(398) + " ");
                msgBuffer.append(responsesDownloaded);
            }
            if (responsesFailedUpload > 0) {
                msgBuffer.append("\n" + Locale.get(397) + " ");
                msgBuffer.append(responsesFailedUpload);
            }
            if (projectsFailedDownload > 0) {
                msgBuffer.append("\n" + Locale.get(396) + " ");
                msgBuffer.append(projectsFailedDownload);
            }
            if (responsesFailedDownload > 0) {
                msgBuffer.append("\n" + Locale.get(399) + " ");
                msgBuffer.append(responsesFailedDownload);
            }

            if (errorOccurred) {
                msgBuffer.append("\n" + Locale.get(395));
                String[] options = new String[2];
                options[0] = Locale.get(335);
                options[1] = Locale.get(259);
                //Save commlog up to this point.
                getClientContext().getSyncManager().forceSaveSyncLog();
                // displayModally blocks until the dialog closes, so getSelected() below reads the
                // user's choice. The sync log is force-saved just before, so the comm log shown
                // for option 1 includes this sync.
                MicroFormDialog dialog = new MicroFormDialog(getClientContext(),
                        msgBuffer.toString(),
                        options,
                        0,
                        2);
                displayModally(dialog);
                if (dialog.getSelected() == 1) {
                    //Display copy of current log
                    MicroFormCommLog frmLog = new MicroFormCommLog(getClientContext());
                    displayModally(frmLog);
                }
            } else {
                displayInfoMessageModally(msgBuffer.toString());
            }
        }
    }

    /**
     * All the progress methods from here through displayDownloadingVariables show the same message
     * and ignore their arguments.
     */
    public void displayCheckingDeviceCertificate() {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingInvites() {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingTask() {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingTasks() {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingProjectFile(Project project, ProjectFile projFile) {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingCategories(ProjectRevision projRevision) {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingUserInterface(ProjectRevision projRevision) {
        displayProcessing(Locale.get(375));
    }

    public void displayDownloadingVariables(ProjectRevision projRevision) {
        displayProcessing(Locale.get(375));
    }

    public void displayUploadingResponse(Response response) {
        String responseName = response.getName();
        // The response name is passed as an argument into the localized text.
        displayProcessing(Locale.get(9, responseName));
    }

    public String getNoConnectionErrorMessage() {
        String connectErrorMsg = Locale.get(25);
        // The second line is added only when the device is not on cellular data.
        if (!getClientContext().getClientDevice().isCellularData()) {
            connectErrorMsg += "\n";
            connectErrorMsg += Locale.get(30);
        }
        return connectErrorMsg;
    }

    public void displayWaitMessage(String message) {
        displayProcessing(message);
    }

    /**
     * The info, warning and error variants differ only in the type code passed to MicroFormMessage
     * (and the attached exception); each blocks until closed through displayModally.
     */
    public void displayInfoMessageModally(String message) {
        MicroFormMessage frmMessage = new MicroFormMessage(getClientContext(),
                message,
                0);
        displayModally(frmMessage);
    }

    public void displayWarningMessageModally(String message) {
        MicroFormMessage frmMessage = new MicroFormMessage(getClientContext(),
                message,
                2);
        displayModally(frmMessage);
    }

    public void displayErrorMessageModally(String message, Exception e) {
        MicroFormMessage frmMessage = new MicroFormMessage(getClientContext(),
                message,
                1,
                e);
        displayModally(frmMessage);
    }

    public void displayErrorMessageModally(String message) {
        MicroFormMessage frmMessage = new MicroFormMessage(getClientContext(),
                message,
                1);
        displayModally(frmMessage);
    }

    /**
     * Runs displayModally on a new thread, so the caller is not blocked while the error is open.
     */
    public void  displayErrorMessageModallyAsync(final String message) {
        Thread asycWorker = new Thread() {
            @Override
            public void run() {
                MicroFormMessage frmMessage =
                        new MicroFormMessage(getClientContext(), message,  1);
                displayModally(frmMessage);
                try {
                    this.join(1);
                } catch (InterruptedException e) {
                  //Skip
                }
            }
        };
        asycWorker.start();
    }


    /**
     * The item is queued, so the screen appears only when the modal manager reaches it. If a modal
     * form is open at that moment, nothing is shown and release() is not called. An existing
     * processing screen is reused with only its message changed; otherwise a new one is made
     * current.
     */
    public void displayProcessing(String message, SharedSemaphore lock) {
        getClientContext().getModalManager().queueModal(new ClientModalManager.ModalItem(lock) {
            public void show() {
                if (!isOtherModalOpened) {
                    if (Display.getDisplay(m_midlet).getCurrent() instanceof MicroFormProcessing) {
                        MicroFormProcessing processing = (MicroFormProcessing) Display.getDisplay(m_midlet).getCurrent();
                        processing.setMessage(message);
                        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), processing);
                    } else {
                        MicroFormProcessing processing = new MicroFormProcessing();
                        processing.setMessage(message);
                        Display.getDisplay(m_midlet).setCurrent(processing);
                        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), processing);
                    }
                    //Dispose of lock after its done displaying.
                    release();
                }
            }
        });
    }

    public void displayProcessing(String message) {
        displayProcessing(message, null);
    }

    /**
     * Resets both flags, then starts a thread that waits delayInMili ms and polls once a second
     * until skipDelayedProcessing is called. For example, with a delay of 500, the screen is
     * queued after 0.5 s. If a modal form opens at 2 s, the next pass clears
     * isDelayedProcessingOpened. Once the modal closes, a later pass queues the screen again.
     */
    public void  displayDelayedProcessing(final int delayInMili) {
        skipDelayedProcessDialog = false;
        isOtherModalOpened = false;
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(delayInMili);
                    while (!skipDelayedProcessDialog) {
                            synchronized (m_delayProcessingLock) {
                                // Queues at most once while no modal form is open, and only if
                                // skipping was not requested between the loop check and taking the
                                // lock.
                                if (!isOtherModalOpened
                                        && !isDelayedProcessingOpened
                                        && !skipDelayedProcessDialog) {
                                    showDelayedProcessing();
                                    isDelayedProcessingOpened = true;
                                }
                                // Forgets that the screen was shown once a modal form covers it,
                                // so it is queued again after that form closes.
                                if (isOtherModalOpened
                                        && isDelayedProcessingOpened) {
                                    isDelayedProcessingOpened = false;
                                }

                            }
                            sleep(1000);
                    }
                    this.join(1);
                } catch (InterruptedException e) {
                    //Skip
                }
            }
        };
        thread.start();
    }

    /**
     * Setting the flag under the same lock as the polling pass guarantees that no new delayed
     * screen is queued after this returns. An item already queued rechecks the flag in show().
     */
    public void  skipDelayedProcessing() {
        synchronized (m_delayProcessingLock) {
            this.skipDelayedProcessDialog = true;
            this.isDelayedProcessingOpened = false;
        }
    }

    /**
     * The item has no semaphore. It rechecks both flags at show time, because the queue may run it
     * after a modal has opened or after skipDelayedProcessing.
     */
    private void showDelayedProcessing() {
        getClientContext().getModalManager().queueModal(new ClientModalManager.ModalItem(null) {
            @Override
            public void show() {
                if (!isOtherModalOpened && !skipDelayedProcessDialog) {

                    if (Display.getDisplay(m_midlet).getCurrent() instanceof MicroFormProcessing) {
                        MicroFormProcessing processing = (MicroFormProcessing) Display.getDisplay(m_midlet).getCurrent();
                        processing.setMessage(Locale.get(120));
                        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), processing);
                    } else {
                        MicroFormProcessing processing = new MicroFormProcessing();
                        processing.setMessage(Locale.get(120));
                        Display.getDisplay(m_midlet).setCurrent(processing);
                        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), processing);
                    }
                    release();
                }
            }
        });
    }

    public void displayValidationErrorMaxNumeric(SODAVar var) {
        // Numeric limits use a general number format, so fractional maxima keep their decimals;
        // the string, set and rank variants format with an integer instance.
        NumberFormat format = DecimalFormat.getNumberInstance();
        String maxStr = format.format(var.getVariableRef().getMax());
        String msg = Locale.get(10, maxStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorMinNumeric(SODAVar var) {
        NumberFormat format = DecimalFormat.getNumberInstance();
        String minStr = format.format(var.getVariableRef().getMin());
        String msg = Locale.get(11, minStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorMaxString(SODAVar var) {
        NumberFormat format = DecimalFormat.getIntegerInstance();
        String maxStr = format.format(var.getVariableRef().getMax());
        String msg = Locale.get(12, maxStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorMinString(SODAVar var) {
        NumberFormat format = DecimalFormat.getIntegerInstance();
        String minStr = format.format(var.getVariableRef().getMin());
        String msg = Locale.get(13, minStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorMaxSet(SODAVar var) {
        NumberFormat format = DecimalFormat.getIntegerInstance();
        String maxStr = format.format(var.getVariableRef().getMax());
        String msg = Locale.get(16, maxStr);
        displayValidationError(var, msg);
    }

    /**
     * For sets and ranks the minimum comes from the caller rather than from the variable's
     * reference, unlike the maximum variants.
     */
    public void displayValidationErrorMinSet(SODAVar var, double min) {
        NumberFormat format = DecimalFormat.getIntegerInstance();
        String minStr = format.format(min);
        String msg = Locale.get(17, minStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorMaxRank(SODAVar var) {
        NumberFormat format = DecimalFormat.getIntegerInstance();
        String maxStr = format.format(var.getVariableRef().getMax());
        String msg = Locale.get(14, maxStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorMinRank(SODAVar var, double min) {
        NumberFormat format = DecimalFormat.getIntegerInstance();
        String minStr = format.format(min);
        String msg = Locale.get(15, minStr);
        displayValidationError(var, msg);
    }

    public void displayValidationErrorFileSaving(final SODAVar var) {
        // A fixed message is used here instead of a localized string.
        String msg = "Failed to save file to storage. Please recapture.";
        displayValidationError(var, msg);
    }

    /**
     * Moves focus to the missing variable before the warning is shown; m_currentForm must be a
     * MicroFormQuestion.
     */
    public void displayValidationErrorMissing(SODAVar var) {
        ((MicroFormQuestion) m_currentForm).setFocusedVar(var);
        displayValidationError(var, Locale.get(409));
    }

    /**
     * Shown inside the current form through showModal rather than queued; closing only hides it,
     * with no refresh of the question form.
     */
    public void displayValidationErrorAudioRecording() {
            String msg = Locale.get(156);
            MicroFormMessage frm = new MicroFormMessage(getClientContext(), msg, 2);
            m_currentForm.showModal(frm, new CommandListener() {
                public void commandAction(Command command, Displayable displayable) {
                    m_currentForm.hideModal();
                }
            });
    }

    /**
     * Shows the warning inside the current form instead of through the modal manager, so the
     * caller does not block. On close, the form is refreshed, which requires m_currentForm to be a
     * MicroFormQuestion.
     */
    private void displayValidationError(final SODAVar var, String message) {
        MicroFormMessage frm = new MicroFormMessage(getClientContext(), message, 2);
        m_currentForm.showModal(frm, new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                m_currentForm.hideModal();
                ((MicroFormQuestion)m_currentForm).refresh();
            }
        });
    }

    /**
     * displayTaskOverQuota and displayTaskRemoved show the same localized message.
     */
    public void displayTaskOverQuota() {
        String message = Locale.get(283);
        displayInfoMessageModally(message);
    }

    public void displayTaskRemoved() {
        String message = Locale.get(283);
        displayInfoMessageModally(message);
    }

    public void displayImage(String title, String message, byte[] imageBytes) {
        // Decodes the whole byte array into an image, which is shown in a message form; the call
        // blocks until that form closes.
        Image image = Image.createImage(imageBytes, 0, imageBytes.length);
        final MicroFormMessage frm = new MicroFormMessage(getClientContext(), message,
                ItemFactory.createSingleImageItem(image, 1));
        displayModally(frm);
    }

    /**
     * Base listener that maps login-test failures onto the GUI's warning and error modals, leaving
     * onFinish to subclasses.
     */
    public static abstract class MessageLoginTestListener implements LoginTestEvent.LoginTestListener {
        MicroClientGUI m_clientGUI;

        public MessageLoginTestListener(MicroClientGUI clientGUI) {
            m_clientGUI = clientGUI;
        }

        public void onLoginError() {
            m_clientGUI.displayWarningMessageModally(Locale.get(28));
        }

        public void onConnectionError(Exception e) {
            // A server-unavailable error shows the exception's own message and then returns to the
            // home screen. Any other error shows the no-connection text with the exception
            // attached and stays on the current screen.
            if (e instanceof ServerUnavailableException) {
                m_clientGUI.displayWarningMessageModally(((ServerUnavailableException)e).getMessage());
                m_clientGUI.displayHome();
            } else {
                m_clientGUI.displayErrorMessageModally(m_clientGUI.getNoConnectionErrorMessage(), e);
            }
        }

        public void onSyncError(Exception e) {
            m_clientGUI.displayErrorMessageModally(m_clientGUI.getNoConnectionErrorMessage(), e);
        }

        public abstract void onFinish();
    }

    /**
     * Base listener that maps sync failures onto modals, leaving onFinish to subclasses.
     */
    public static abstract class MessageSyncListener implements SyncEvent.SyncListener{
        MicroClientGUI m_clientGUI;

        public MessageSyncListener(MicroClientGUI clientGUI) {
            m_clientGUI = clientGUI;
        }

        public void onLoginError() {
            m_clientGUI.displayWarningMessageModally(Locale.get(28));
        }

        public void onConnectionError(IOException e) {
            // Matches the exact class name, so only a plain EOFException takes this branch, not a
            // subclass of it. It shows two localized texts joined by a space, then goes home.
            if (e.getClass().getName().equals("java.io.EOFException")) {
                m_clientGUI.displayWarningMessageModally(Locale.get(394) + " " +
                        Locale.get(395));
                m_clientGUI.displayHome();
            } else if (e instanceof ServerUnavailableException) {
                m_clientGUI.displayWarningMessageModally(e.getMessage());
                m_clientGUI.displayHome();
            }  else {
                m_clientGUI.displayErrorMessageModally(Locale.get(29), e);
            }
        }

        public void onSyncError(Exception e) {
            m_clientGUI.displayErrorMessageModally(Locale.get(29), e);
        }

        public abstract void onFinish();
    }

    /**
     * Adds survey-code outcomes to the sync handling. Over-quota and unknown codes show warnings,
     * while an expired code shows an error.
     */
    public static abstract class MessageSurveyCodeListener extends MessageSyncListener
            implements SurveyCodeEvent.SurveyCodeListener {

        public MessageSurveyCodeListener(MicroClientGUI clientGUI) {
            super(clientGUI);
        }

        public void onOverQuota() {
            m_clientGUI.displayWarningMessageModally(Locale.get(34));
        }

        public void onDoesNotExist() {
            m_clientGUI.displayWarningMessageModally(Locale.get(33));
        }

        public void onExpired() {
            m_clientGUI.displayErrorMessageModally(Locale.get(32));
        }
    }

    /**
     * Called once, on whichever command closes a message shown by displayMessage.
     */
    public static interface MessageListener {
        public void onClose();
    }

    /**
     * Receives the index from dialog.getSelected() after any command closes a dialog.
     */
    public static interface DialogListener {
        public void onSelected(int selected);
    }
}
