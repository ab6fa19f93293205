package com.jaltalor.soda.client;

import com.jaltalor.soda.client.micro.MicroClientForm;

/**
 * A thread in charge of refreshing animations on forms.  Defaults to every second.
 */
public class ClientFormRefresher implements Runnable {

    private boolean m_quit = false;
    private boolean m_paused = false;
    private MicroClientForm m_form = null;
    private Thread m_thread = null;

    /**
     * Constructs the refresher and its thread.
     */
    public ClientFormRefresher() {
        // The thread is created once here and only started by start(). A Java Thread cannot be
        // started twice, so one refresher instance supports a single start/stop cycle.
        m_thread = new Thread(this, "Form Animation Refresh Thread");
    }

    /**
     * Binds the MicroClientForm that should be handled by the refresher.
     */
    public void enableForm(MicroClientForm form) {
        // Only one form is refreshed at a time. Binding a new form replaces the previous one.
        m_form = form;
    }

    /**
     * Disables any forms from being refreshed.
     */
    public void disableForm() {
        // The loop keeps running after this call but skips the refresh while no form is bound.
        m_form = null;
    }

    /**
     * Starts the Refresher thread.
     */
    public void start() {
        m_quit = false;
        m_paused = false;
        m_thread.start();
    }

    /**
     * Pauses the Refresher thread.
     */
    public void pause() {
        // The loop notices the pause on its next pass, so one more refresh can still happen after
        // this call.
        m_paused = true;
    }

    /**
     * Resumes the Refresher thread.
     */
    public void resume() {
        m_paused = false;
    }

    /**
     * Stops the Refresher thread.
     */
    public void stop() {
        // The loop exits after its current sleep ends, so stopping can take up to 5 seconds.
        m_quit = true;
    }

    /**
     * Handles refresh.
     */
    public void run() {
        while (m_quit == false) {
            if (m_paused == false) {
                // The form is read in the same pass that checks it for null, so a disableForm()
                // call from another thread can race with the refresh.
                if (m_form != null) {
                    m_form.refresh();
                }
                try {
                    // This one-second sleep sets the refresh rate of one refresh per second.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            } else {
                try {
                    // While paused, the loop polls every 5 seconds instead of every second, so
                    // resume() can take up to 5 seconds to have an effect.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                }
            }
        }
        try {
            m_thread.join(1);
        } catch (InterruptedException ex) {
        }
        // Clearing the thread reference means start() cannot be called again on this instance
        // after the loop ends.
        m_thread = null;
        System.gc();
    }


}
