/*
 * Small stand-in for the GCM client library (com.google.android.gcm), written from this app's
 * calls to it, not from the library's code.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Base of the app's GCMIntentService: turns GCM intents into the four callbacks. */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				onRegistered(this, regId);
			} else if (error != null) {
				onError(this, error);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			}
		}
	}
}
