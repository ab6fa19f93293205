package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.AsmaReader;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.SODALocationProvider;

/**
 * 
 * <p>
 * Title: MicroMultiMediaManager
 * </p>
 * 
 * <p>
 * Description: Provides multimedia flag to the client
 * </p>
 * 
 */
public class MicroMultiMediaManager implements MultiMediaManager {
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.MultiMediaManager#photoCaptureSupported()
	 */
	public boolean photoCaptureSupported() {
		// get the supported encodings
		String supportedEncodingsStr = System
				.getProperty("video.snapshot.encodings");
		// Photo capture counts as supported whenever the device declares any snapshot encoding,
		// whatever the list holds.
		return supportedEncodingsStr != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#gpsCaptureSupported()
	 */
	public boolean gpsCaptureSupported() {
		// GPS is always reported as supported; an absent provider shows up only as a capture-time
		// error.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#videoCaptureSupported()
	 */
	public boolean videoCaptureSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#audioCaptureSupported()
	 */
	public boolean audioCaptureSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#photoViewerSupported()
	 */
	public boolean photoViewerSupported() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#videoPlaybackSupported();
	 */
	public boolean videoPlaybackSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#audioPlaybackSupported();
	 */
	public boolean audioPlaybackSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#createLocationProvider()
	 */
	public SODALocationProvider createLocationProvider() {
		// Returns a new provider per call, though its timeout and best-accuracy state are static
		// and shared.
		return new MicroLocationProvider();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#barcodeRecognitionSupported()
	 */
	public boolean barcodeRecognitionSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.MultiMediaManager#getAsmaReader()
	 */
	public AsmaReader getAsmaReader() {
		// No reader is offered; callers must accept null.
		return null;
	}
}
