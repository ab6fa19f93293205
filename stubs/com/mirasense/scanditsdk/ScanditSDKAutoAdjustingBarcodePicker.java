/* Stand-in for the Scandit barcode SDK: the picker view, an empty view with an overlay; it never scans. */
package com.mirasense.scanditsdk;

import android.content.Context;
import android.view.View;

import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKOverlay;

public class ScanditSDKAutoAdjustingBarcodePicker extends View implements ScanditSDK
{
	private final ScanditSDKOverlay m_overlay = new ScanditSDKOverlay();

	public ScanditSDKAutoAdjustingBarcodePicker(Context context, String appKey, int camera)
	{
		super(context);
	}

	public ScanditSDKOverlay getOverlayView()
	{
		return m_overlay;
	}

	public void startScanning()
	{
	}

	public void stopScanning()
	{
	}

	public void set1DScanningEnabled(boolean enabled)
	{
	}

	public void set2DScanningEnabled(boolean enabled)
	{
	}
}
