/*
 * Holds process-wide static state shared across the app. This covers the GCM sender id, a counter
 * used as the notification id, and the fields filled from the latest push message.
 * GCMIntentService reads GCMSenderId and writes count, notificationReceived and the noti* fields.
 * CopyStream is a standalone helper that copies one stream into another.
 */
package com.raltafen.surattextile;

import android.app.Application;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class GlobalApplicationClass extends Application {
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";

	/**
	 * Incremented by GCMIntentService after each posted notification, so every message gets a new
	 * notification id.
	 */
	public static int count = 0;
	public static int map_count = 0;
	public static boolean notificationReceived = false;
	public static String notiVenue = "";
	public static String notiPush = "";
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static String registrationId = "";
	public static Context detailScreenContext = null;
	public static Context confirmationScreenContext = null;

	/**
	 * Copies in 1024-byte chunks until read returns -1. An exception from either stream ends the
	 * copy without reaching the caller. Neither stream is closed here, so the caller keeps
	 * ownership of both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			while (true) {
				// This local count is the number of bytes read in one pass, and it shadows the
				// static count. For example, a 2500-byte stream could take passes of 1024, 1024
				// and 452, then -1.
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
}
