package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

/**
 * Sync type is always FULL, because the one-argument SyncEvent constructor is used.
 */
public class SurveyCodeEvent extends SyncEvent {

    private String surveyCode;
    private SurveyCodeListener listener;
    private boolean m_isDemoSurvey = false;

    /**
     * Creates the survey code event.
     *
     * @param surveyCode the survey code
     * @param isDemo true if this is a demo survey
     * @param listener the survey code listener which gets callbacks on certain
     * events.
     */
    public SurveyCodeEvent(String surveyCode, boolean isDemo, SurveyCodeListener listener) {
        // The same listener is passed to SyncEvent as the sync listener and kept here with its
        // narrower type, so the survey callbacks can be made without a cast.
        super(listener);
        m_isDemoSurvey = isDemo;
        this.surveyCode = surveyCode;
        this.listener = listener;
    }

    public void visit(ClientEngine engine) {
        engine.visit(this);
    }

    /**
     * @return demo survey true if so
     */
    public boolean isDemoSurvey() {
        return m_isDemoSurvey;
    }

    /**
     * @return the survey code.
     */
    public String getSurveyCode() {
        return surveyCode;
    }

    /**
     * @return the listener for notification.
     */
    public SurveyCodeListener getSurveyCodeListener() {
        return listener;
    }

    /**
     * Provides listener callbacks for survey code synchronization events.
     */
    public interface SurveyCodeListener extends SyncEvent.SyncListener {

        /**
         * Called when the survey code has been authorized an created.
         * @param count the number of tasks gained
         */
        void onTaskCreated(int count);

        /**
         * Called if the Survey has reached its quota.
         */
        void onOverQuota();

        /**
         * Called if the Survey does not exist on the server.
         */
        void onDoesNotExist();

        /**
         * Called if the Survey has expired.
         */
        void onExpired();
    }
}
