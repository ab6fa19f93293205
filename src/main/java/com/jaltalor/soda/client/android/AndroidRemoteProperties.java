/*
 * Process-wide flags for a remote launch, read and set through one lazily created shared instance.
 */
package com.jaltalor.soda.client.android;

public class AndroidRemoteProperties {
	private static AndroidRemoteProperties props;

	public boolean IsLaunchedRemotely;
	public boolean IsQuitAvailable;
	public boolean IsQuitting;
	public boolean IsResuming;
	public boolean IsPreloadReady;

	private AndroidRemoteProperties() {
		IsLaunchedRemotely = false;
		IsQuitAvailable = false;
		IsQuitting = false;
		IsResuming = false;
		IsPreloadReady = false;
	}

	/**
	 * Creates the instance on the first call; later calls return the same one.
	 */
	public static AndroidRemoteProperties getInstance() {
		if (props == null)
			props = new AndroidRemoteProperties();

		return props;
	}
}
