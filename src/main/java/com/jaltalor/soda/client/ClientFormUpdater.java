package com.jaltalor.soda.client;

import java.util.Vector;

/**
 * The ClientFormUpdater binds forms that are able to be updated by clients, and serves as the hub that distributes
 * update messages to the forms.
 *
 */
public class ClientFormUpdater {

    /**
     * Update value types.
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * These type codes are passed unchanged to SODAUpdatableForm.updateForm. A form can only act
     * on a code it knows how to handle.
     */
    public static final int TYPE_UPDATE_APP = 1;
    public static final int TYPE_SYNC_CHECK = 2;
    public static final int TYPE_PROJECT_UPDATE_STARTED = 3;
    public static final int TYPE_PROJECT_UPDATE_FINISHED = 4;
    public static final int TYPE_REMOVE_TASK = 5;
    public static final int TYPE_UPDATE_MESSAGE = 6;
    // update parameter keys
    public static final String KEY_TASK_ID = "taskID";

    /**
     * The form that can currently be updated.
     */
    private SODAUpdatableForm m_form;

    /**
     * Constructor.
     */
    public ClientFormUpdater() {

    }

    /**
     * Binds a form to this updater, so that it can make itself available to have messages
     * passed to it from elsewhere in the app.
     *
     * @param form The form to bind.
     */
    public void bindForm(SODAUpdatableForm form) {
        // Only one form is bound at a time. Binding replaces the previous form, and binding null
        // turns all notifications into no-ops.
        m_form = form;
    }

    /**
     * Returns the form that is currently bound to this updater.
     *
     * @return The SODAUpdatableForm.
     */
    public SODAUpdatableForm getBindedForm() {
        return m_form;
    }

    /**
     * Notifies a specific form identified by its unique form name.
     *
     * @param formName   The form name.
     * @param updateType The type of update message being passed.
     * @param params     The parameters relevant to this value.
     */
    public void notifyForm(String formName, int updateType, Vector params) {
        // The form name is matched case-insensitively, and the update is delivered only if the
        // bound form has that name. Otherwise the call does nothing.
        if (m_form != null && m_form.getFormIdentifier().equalsIgnoreCase(formName)) {
            m_form.updateForm(updateType, params);
        }
    }

    /**
     * Notifies a specific form identified by its unique form name.
     *
     * @param formName   The form name.
     * @param updateType The type of update message being passed.
     * @param param      The relevant parameter for this type of update.
     */
    public void notifyForm(String formName, int updateType, UpdateParam param) {
        // The single parameter is wrapped in a one-element Vector so the update reaches the form
        // in the same shape as the multi-parameter overload.
        Vector params = new Vector();
        params.addElement(param);
        notifyForm(formName, updateType, params);
    }

    /**
     * Notifies a specific form identified by its unique form name.
     *
     * @param formName   The form name.
     * @param updateType The type of update message being passed.
     */
    public void notifyForm(String formName, int updateType) {
        // A new empty Vector is passed instead of null, so forms can iterate over the parameters
        // without a null check.
        notifyForm(formName, updateType, new Vector());
    }

    /**
     * Notifies a collection of forms with given form names.
     *
     * @param formNames  The specific forms to notify.
     * @param updateType The type of update message being passed.
     * @param params     The relevant parameters for this update type.
     */
    public void notifyForms(String[] formNames, int updateType, Vector params) {
        // Only one form can be bound, so this notifies it at most once per matching name. If the
        // same name appears twice in the array, the form is updated twice. A null array throws
        // NullPointerException.
        for (int i = 0; i < formNames.length; i++) {
            if (m_form != null && m_form.getFormIdentifier().equalsIgnoreCase(formNames[i])) {
                m_form.updateForm(updateType, params);
            }
        }
    }

    /**
     * Notifies a collection of forms with a given form names.
     *
     * @param formNames  The specific forms to notify.
     * @param updateType The type of update message being passed.
     * @param param      The relevant parameter for this type of update.
     */
    public void notifyForms(String[] formNames, int updateType, UpdateParam param) {
        Vector params = new Vector();
        params.addElement(param);
        notifyForms(formNames, updateType, params);
    }

    /**
     * Notifies a collection of forms with a given form names.
     *
     * @param formNames  The specific forms to notify.
     * @param updateType The type of update message being passed.
     */
    public void notifyForms(String[] formNames, int updateType) {
        notifyForms(formNames, updateType, new Vector());
    }

    /**
     * Creates an update parameter object to be passed to a SODAUpdatableForm to help it
     * carry out updates.
     *
     * @param key    The key.
     * @param string The string value for the key.
     * @return The update parameters.
     */
    public static UpdateParam createParam(String key, String string) {
        // Creates a parameter with a string value, for example createParam(KEY_TASK_ID, "12").
        return new UpdateParam(key, string);
    }

    /**
     * Creates an update parameter object to be passed to a SODAUpdatableForm to help it
     * carry out updates.
     *
     * @param key   The key.
     * @param value The int value for the key.
     * @return The update parameters.
     */
    public static UpdateParam createParam(String key, int value) {
        // The int value is stored as text, so createParam(KEY_TASK_ID, 12) stores "12" and
        // getIntValue() gives 12 back.
        return new UpdateParam(key, value);
    }

    /**
     * A simple object that provides a key to pass to a
     * SODAUpdatableForm to assist with their update functions.
     */
    public static class UpdateParam {

        /**
         * Both fields start as empty strings, so a parameter is never left with a null key or
         * value unless null is passed in.
         */
        private String m_key = "";
        private String m_value = "";

        /**
         * Constructs the parameter with a specific integer value.
         *
         * @param key   The identifier.
         * @param value The value.
         */
        public UpdateParam(String key, int value) {
            m_key = key;
            // The number is turned into its decimal text, for example -5 becomes "-5".
            m_value = value + "";
        }

        /**
         * Constructs the parameter with the specified identifier and
         * value.
         *
         * @param key   The identifier.
         * @param value The value.
         */
        public UpdateParam(String key, String value) {
            m_key = key;
            m_value = value;
        }

        /**
         * Returns the key to the value stored in this param.
         *
         * @return The key.
         */
        public String getKey() {
            return m_key;
        }

        /**
         * Returns the String value for this key.
         *
         * @return The String value.
         */
        public String getStringValue() {
            return m_value;
        }

        /**
         * Returns the int value for this key.
         *
         * @return The int value, or 0 if it can't be parsed.
         */
        public int getIntValue() {
            // Returns 0 if the stored value is not a valid int, is null, or is out of int range
            // (for example "abc" or "3000000000"). A stored "0" also gives 0, so 0 alone does not
            // show whether parsing failed.
            int value = 0;
            try {
                value = Integer.parseInt(m_value);
            } catch (Exception ex) {
            }
            return value;
        }
    }

}
