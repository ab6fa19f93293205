/* Stand-in for the Scandit barcode SDK: the picker's overlay, which keeps the listeners. */
package com.mirasense.scanditsdk.interfaces;

import java.util.Vector;

public class ScanditSDKOverlay
{
	/** The registered listeners; nothing scans, so only a test calls them. */
	public final Vector listeners = new Vector();

	public void addListener(ScanditSDKListener listener)
	{
		listeners.addElement(listener);
	}
}
