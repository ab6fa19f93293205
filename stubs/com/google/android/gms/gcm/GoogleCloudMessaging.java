/* Stand-in for Google Play services' push sign-up (GCM): a registration id is a random token kept per process, and a message's type is read from its intent. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
	private static String s_registrationID;

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return INSTANCE;
	}

	/** Gives this process's registration id, the same for every sender. */
	public synchronized String register(String... senderIds) throws IOException
	{
		// Real GCM registers over the network and may throw IOException; this stub never fails,
		// returning a random id.
		if (s_registrationID == null)
			s_registrationID = UUID.randomUUID().toString();
		return s_registrationID;
	}

	/** The "message_type" extra, or "gcm" (a normal message) when absent. */
	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
