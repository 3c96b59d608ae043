/*
 * Small stand-in for the GCM client library (com.google.android.gcm), written from this app's
 * calls to it, not from the library's code.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes GCM RECEIVE/REGISTRATION broadcasts on to the app's GCMIntentService. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		service.setClassName(context.getPackageName(), GCMRegistrar.serviceName(context));
		try {
			context.startService(service);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
