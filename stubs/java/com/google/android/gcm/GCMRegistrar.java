/*
 * Small stand-in for the GCM client library (com.google.android.gcm), written from this app's
 * calls to it, not from the library's code.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Registration without a push server: register() makes a local id, keeps it in
 * SharedPreferences and hands it to the app's GCMIntentService as a REGISTRATION intent.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException on platforms older than GCM supported (API 8). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Throws IllegalStateException only if the package does not declare its GCMIntentService. */
	public static void checkManifest(Context context) {
		String service = serviceName(context);
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), service), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service + " declared in the manifest");
		}
	}

	/**
	 * Stores a registration id (the stored one, or a new one) before returning, so
	 * getRegistrationId() right after sees it, then delivers it to the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = "LOCAL-" + UUID.randomUUID().toString();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		try {
			Intent intent = new Intent(ACTION_REGISTRATION);
			intent.setClassName(context.getPackageName(), serviceName(context));
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
			context.startService(intent);
		} catch (RuntimeException e) {
			// The service may not start (e.g. background limits); the id is stored anyway.
			e.printStackTrace();
		}
	}

	/** The stored registration id, or "" if there is none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static String serviceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
