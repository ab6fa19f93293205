/*
 * Reports the device's media abilities to the shared client code. All capture, viewer and playback
 * checks return true. Barcode support depends on the platform API level. A location provider is
 * made on each request, while one asma reader is built with the manager and shared.
 */
package com.jaltalor.soda.client.android;

import android.os.Build;

import com.jaltalor.soda.client.AsmaReader;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.SODALocationProvider;

public class AndroidMultiMediaManager implements MultiMediaManager
{

    private AndroidMidlet m_midlet;
    private AndroidAsmaReader m_asmaReader;

    public AndroidMultiMediaManager(AndroidMidlet midlet)
    {
        // Created once, so every getAsmaReader call returns this same instance.
        m_asmaReader = new AndroidAsmaReader();
        m_midlet = midlet;
    }

    @Override
    public boolean photoCaptureSupported()
    {
        return true;
    }

    @Override
    public boolean gpsCaptureSupported()
    {
        return true;
    }

    @Override
    public boolean videoCaptureSupported()
    {
        return true;
    }

    @Override
    public boolean audioCaptureSupported()
    {
        return true;
    }
    
    @Override
    public boolean photoViewerSupported()
    {
        return true;
    }

    @Override
    public boolean videoPlaybackSupported()
    {
        return true;
    }

    @Override
    public boolean audioPlaybackSupported()
    {
        return true;
    }

    @Override
    public boolean barcodeRecognitionSupported()
    {
        // Barcode support is enabled only from API level 7 up, so level 6 gives false and level 8
        // gives true.
        return Build.VERSION.SDK_INT >= 7;
    }

    @Override
    public SODALocationProvider createLocationProvider()
    {
        // Each call creates a new provider bound to the midlet, and callers do not share one.
        return new AndroidLocationProvider(m_midlet);
    }

    @Override
    public AsmaReader getAsmaReader()
    {
        return m_asmaReader;
    }
}
