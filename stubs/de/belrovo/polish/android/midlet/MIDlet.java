/*
 * Stand-in for the missing de.belrovo.polish framework: the MIDP MIDlet, driven by
 * its MidletBridge activity on the main thread.
 */
package de.belrovo.polish.android.midlet;

public abstract class MIDlet {
	/** The activity hosting this MIDlet, set by the bridge. */
	MidletBridge bridge;

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public MidletBridge _getMidletBridge() {
		return bridge;
	}

	/** Finishes the hosting activity. */
	public final void notifyDestroyed() {
		if (bridge != null) {
			bridge.finish();
		}
	}

	/** "MIDlet-Version" is the package's versionName; other keys give null. */
	public final String getAppProperty(String key) {
		try {
			if ("MIDlet-Version".equals(key)) {
				return bridge.getPackageManager().getPackageInfo(bridge.getPackageName(), 0).versionName;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
