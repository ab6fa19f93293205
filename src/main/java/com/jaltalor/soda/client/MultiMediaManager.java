/*
 * Declares which media, location and barcode features a client platform supports and supplies its
 * location provider and AsmaReader.
 */
package com.jaltalor.soda.client;

public interface MultiMediaManager {

    boolean audioPlaybackSupported();
    boolean audioCaptureSupported();
    boolean videoPlaybackSupported();
    boolean videoCaptureSupported();
    boolean photoViewerSupported();
    boolean photoCaptureSupported();
    boolean gpsCaptureSupported();
    boolean barcodeRecognitionSupported();
    
    SODALocationProvider createLocationProvider();
    AsmaReader getAsmaReader();

}
