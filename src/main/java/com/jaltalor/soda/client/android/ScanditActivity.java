package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;

/**
 * The result codes are 1 for a scanned code (extra "get.barcode"), 2 when the picker fails to
 * start, and 3 on cancel or back.
 */
public class ScanditActivity extends Activity implements ScanditSDKListener {

	// Enter your Scandit SDK App key here.
	// Your Scandit SDK App key is available via your Scandit SDK web account.
	public static final String sScanditSdkAppKey = "YOUR_SCANDIT_APP_KEY";

	private ScanditSDK mBarcodePicker;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 initializeAndStartBarcodeScanning();
	}

	@Override
	protected void onPause() {
		mBarcodePicker.stopScanning();

		super.onPause();
	}

	@Override
	protected void onResume() {
		mBarcodePicker.startScanning();

		super.onResume();
	}

	public void initializeAndStartBarcodeScanning() {
		// The window features must be requested before setContentView, which is called below.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {

			// Initialize and start the bar code recognition.
			ScanditSDKAutoAdjustingBarcodePicker picker = new ScanditSDKAutoAdjustingBarcodePicker(
					this, sScanditSdkAppKey, 0);
			setContentView(picker);
			mBarcodePicker = picker;

			                // Register listener, in order to be notified about relevant events 
                // (e.g. a successfully scanned bar code).
                picker.getOverlayView().addListener(ScanditActivity.this);

			

			// Enable the symbologies your app is going to support (optional).
			mBarcodePicker.set1DScanningEnabled(true);
			mBarcodePicker.set2DScanningEnabled(true);

            
		} catch (Exception e) {
			// If start-up fails, mBarcodePicker may still be null while onResume calls it.
			this.setResult(2);
			finish();
		}
	}

	@Override
	public void didScanBarcode(String barcode, String symbology) {
		mBarcodePicker.stopScanning();
		
		// strip all control characters up to hex 1E
		String answer = "";
		// Drops every character with a code of 0x1E or lower, not only those up to hex 1E as the
		// comment says, so 0x1F and above are kept.
		for (int i=0; i<barcode.length(); i++) {
			if(barcode.charAt(i) > 0x1E) {
				answer += barcode.charAt(i);
			};
		}
		
		
		Intent output = new Intent();
		output.putExtra("get.barcode", answer);
        setResult(1, output);
        finish();
	}

	@Override
	public void didManualSearch(String entry) {

	}

	@Override
	public void didCancel() {
		mBarcodePicker.stopScanning();
        setResult(3);
        finish();
	}
	
	@Override
	public void onBackPressed() {
        mBarcodePicker.stopScanning();
        setResult(3);
        finish();
	}

}
