package com.jaltalor.soda.client;

import com.jaltalor.soda.client.backgroundsync.SharedSemaphore;

/**
 * A thread that takes queued modal items and shows each of them on its own sub thread.
 *
 */
public class ClientModalManager extends ClientContextAware implements Runnable {

    /**
     * Boolean that indicates whether the client should quit the thread.
     */
    private boolean m_quit = false;

    /**
     * The background thread for this manager.
     */
    private Thread m_thread = null;

    /**
     * The blocking queue containing the list of pending modals.
     */
    private BlockingQueue m_queue = null;

    /**
     * The thread is created here but only runs once startManager() is called. Like any Java
     * Thread, it can be started only once.
     */
    public ClientModalManager(ClientContext context) {
        super(context);
        m_thread = new Thread(this, "Modal Manager Thread");
        m_queue = new BlockingQueue();
    }

    /**
     * Starts the manager
     */
    public void startManager() {
        m_quit = false;
        m_thread.start();
    }

    /**
     * Stops the manager.
     */
    public void stopManager() {
        // The loop checks this flag only after popping an item, so stopping takes effect only
        // after one more modal has been dequeued.
        m_quit = true;
    }

    /**
     * Pushes a Modal Item for processing.
     *
     * @param modal The item to process.
     */
    public void queueModal(ModalItem modal) {
        m_queue.push(modal);
    }

    /**
     * Clears the queue of pending modals.
     */
    public void notifyManagerWithClear() {
        m_queue.clear();
    }

    /**
     * Removes all items from the queue.
     */
    public void clearProcessings() {
        // Unlike notifyManagerWithClear, this removes the elements directly from the queue's item
        // vector.
        m_queue.getItems().removeAllElements();
    }

    /**
     * Handles processing.
     */
    public void run() {
        while (m_quit == false) {
            // Each item is shown on a new thread, so a modal that blocks does not hold up the
            // queue. As a result, several modals can be showing at once.
            final ModalItem item = (ModalItem) m_queue.pop();
            Thread displayThread = new Thread("Modal Manager Sub Thread") {
                public void run() {
                    item.show();
                }
            };
            displayThread.start();
        }
    }

    /**
     * A modal to be shown by the manager, optionally releasing a semaphore when done.
     */
    public static abstract class ModalItem {

        /**
         * The semaphore is optional. With null, release() does nothing.
         */
        private SharedSemaphore m_semaphore = null;

        public ModalItem(SharedSemaphore sem) {
            m_semaphore = sem;
        }

        /**
         * Subclasses call this when the modal finishes, so that any thread waiting on the
         * semaphore can continue.
         */
        protected void release() {
            if (m_semaphore != null) {
                m_semaphore.release();
            }
        }

        public abstract void show();

    }

}
