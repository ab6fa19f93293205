package com.jaltalor.soda.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltalor.soda.client.micro.MicroSyncManager;

/**
 *  The Sync Manager define how the SODA is keep insync with server
 * <p>
 * So each client needs an SyncManager class to do all the ops in Java ...
 * This one defines the basic ops
 *
 */
public class AndroidSyncManager extends MicroSyncManager {

    private AndroidMidlet           m_midlet;

    /**
     * Construct a new instance.
     */
    public AndroidSyncManager(AndroidMidlet midlet) {
        super(midlet);
        m_midlet = midlet;
    }
    


    /**
     * Report whether is there an available connection.
     *
     * @return True if there is an available connection, otherwise false.
     */
    @Override
    public synchronized boolean isOnline() {
        // Only the true-returning paths use this flag; any failure or no connection ends in false.
        boolean flag = true;

        try {

            ConnectivityManager conMan = (ConnectivityManager) m_midlet.getMidletBridge().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo cNetwokrInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Mobile data counts only when the client device allows cellular data; otherwise only
            // Wi-Fi can make the device online.
            if ( m_midlet.getClientDevice().isCellularData() && cNetwokrInfo != null && cNetwokrInfo.isConnected()) {
                // mobile data connection
                m_lastConnectionType = 2;
                return flag;

            } else if (wNetworkInfo != null && wNetworkInfo.isConnected()) {
                // wifi connection
                m_lastConnectionType = 1;
                return flag;
            }
            }
        catch (Exception ex) {
            // don't do anything
        }

        return false;
    }



}
