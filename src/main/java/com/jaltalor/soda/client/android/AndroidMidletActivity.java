/*
 * Uses the bridge activity unchanged under this app's own class name.
 */
package com.jaltalor.soda.client.android;

import de.belrovo.polish.android.midlet.MidletBridge;

public class AndroidMidletActivity extends MidletBridge
{

}
