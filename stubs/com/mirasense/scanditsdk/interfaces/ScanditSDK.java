/* Stand-in for the Scandit barcode SDK: the picker's controls. */
package com.mirasense.scanditsdk.interfaces;

public interface ScanditSDK
{
	void startScanning();

	void stopScanning();

	void set1DScanningEnabled(boolean enabled);

	void set2DScanningEnabled(boolean enabled);
}
