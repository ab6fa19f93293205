/*
 * Callback contract for an activity result, given by its request code, result code and returned
 * intent.
 */
package com.jaltalor.soda.client.android;

import android.content.Intent;

public interface AndroidActivityListener
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
