/*
 * Receives push messages through the GCM base service and turns each one into a system
 * notification. handleMessage copies the msg, push, title, url and type extras into static fields
 * of GlobalApplicationClass. It then builds a notification whose tap opens PushNotification with
 * those values as extras. GlobalApplicationClass.count is both the notification id and the
 * PendingIntent request code and grows after each post, so successive messages show side by side
 * instead of replacing one another. The registration, unregistration and error callbacks do
 * nothing.
 */
package com.raltafen.surattextile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(GlobalApplicationClass.GCMSenderId);
	}

	@Override
	protected void onError(Context context, String regId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		handleMessage(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String regId) {

	}

	@Override
	protected void onUnregistered(Context context, String regId) {

	}

	@SuppressWarnings("deprecation")
	private void handleMessage(Context context, Intent intent) {

		// The extras go into shared static fields, and each later message overwrites them, so
		// other readers see only the latest message.
		GlobalApplicationClass.notiMsg = intent.getStringExtra("msg");

		try {
			GlobalApplicationClass.notiPush = intent.getStringExtra("push");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			GlobalApplicationClass.notiTitle = intent.getStringExtra("title");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			GlobalApplicationClass.notiUrl = intent.getStringExtra("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			GlobalApplicationClass.notiType = intent.getStringExtra("type");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Intent notificationIntent = new Intent(context,
					PushNotification.class);
			// NEW_TASK is set because the activity is launched from a service context through the
			// PendingIntent.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			notificationIntent.putExtra("title",
					GlobalApplicationClass.notiTitle);
			notificationIntent.putExtra("message",
					GlobalApplicationClass.notiMsg);
			notificationIntent.putExtra("url", GlobalApplicationClass.notiUrl);
			notificationIntent
					.putExtra("type", GlobalApplicationClass.notiType);

			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// A new request code per message keeps each PendingIntent distinct. With flags 0, an
			// equal intent with the same code would reuse the existing PendingIntent and its old
			// extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					GlobalApplicationClass.count, notificationIntent, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Resources res = context.getResources();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(
							BitmapFactory.decodeResource(res,
									R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true).setContentTitle(GlobalApplicationClass.notiTitle)
					.setContentText(GlobalApplicationClass.notiMsg);
			Notification n = builder.getNotification();

			// Set after building, so the posted notification vibrates and plays the default sound.
			n.defaults = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_SOUND;
			// For example, the first message posts under id 0 and count becomes 1, so the next
			// message posts under id 1 beside it.
			nm.notify(GlobalApplicationClass.count, n);
			GlobalApplicationClass.count++;
			// Reached only after notify succeeds; an exception earlier in the try leaves both
			// count and this flag unchanged.
			GlobalApplicationClass.notificationReceived = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
