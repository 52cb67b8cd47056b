// Stand-in for the Google Cloud Messaging client: register gives a registration id made on this
// device (a random UUID kept in SharedPreferences, so stable per install), with no network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String PREFERENCES = "gcm_registration";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		}
		return registrationId;
	}

	/**
	 * The type of a received message intent: its "message_type" extra, or MESSAGE_TYPE_MESSAGE.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
