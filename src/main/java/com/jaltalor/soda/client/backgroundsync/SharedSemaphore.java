/*
 * Passes a result between threads: one thread blocks in lock until another calls release, and both
 * share a success flag, a parameter and an exception set through plain setters. The flag starts
 * true and the parameter starts as a new Object. getException rethrows any stored exception.
 */
package com.jaltalor.soda.client.backgroundsync;

public class SharedSemaphore {

    private boolean m_result = true;
    private Object m_param = new Object();
    private Exception m_exception = null;
    private boolean m_released = false;

    public boolean isSucceeded() {
        return m_result;
    }

    public void setParam(Object param) {
        m_param = param;
    }

    public Object getParam() {
        return m_param;
    }

    public void setException(Exception e) {
        m_exception = e;
    }

    public void setResult(boolean succeeded) {
        m_result = succeeded;
    }

    public void getException() throws Exception {
        if (m_exception != null) {
            throw m_exception;
        }
    }

    synchronized public void lock() {
        try {
            while (!m_released) {
                wait();
            }
            // Consumes the release, so the next lock blocks again until another release.
            m_released = false;
        } catch (InterruptedException ex) {
            // On interrupt the trace is printed and lock returns without a release having
            // happened.
            ex.printStackTrace();
        }
    }

    /**
     * Wakes one waiter only; a release made before lock is called is remembered, so the next lock
     * returns at once.
     */
    synchronized public void release() {
        m_released = true;
        notify();
    }
}
