/*
 * Gathers static helpers used across screens: reading the device's Android ID, and showing
 * centered toasts or a one-button dialog. Others load a bitmap from a URL or from a picked gallery
 * item, or turn a bitmap into base64 JPEG text. Further helpers send the user to the upgrade
 * screen when preferences hold a newer version, check e-mail syntax, reformat timestamps, count
 * whole days between dates, load asset fonts and slide a list in or out. Most helpers catch
 * exceptions, print the stack trace and return a fallback such as null, the input text or "No
 * DeviceId". The two dialog methods share the static dialog_alert field.
 */
package com.raltafen.surattextile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.surattextile.AppVersionUpgrade;
import com.raltafen.surattextile.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Commonfunction {

	/**
	 * Holds the dialog built most recently by AlertDialog or displaydialogalert. The OK handlers
	 * read this field at click time, so they dismiss whichever dialog was built last.
	 */
	static Dialog dialog_alert;
	static TextView alerttext;
	static Button ok;
	static Button cancel;

	/**
	 * Returns the ANDROID_ID setting, or the fixed text "No DeviceId" when it is null, empty or
	 * reading it throws, so every path returns a non-null string.
	 */
	public static String getDeviceId(Context c) {
		String deviceId;
		try {
			deviceId = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			if (deviceId != null) {
				// acquired unique id for device.
				if (deviceId.length() <= 0) {
					deviceId = "No DeviceId";
				}

			} else {
				// not getting unique id for device.
				deviceId = "No DeviceId";
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "No DeviceId";
		}
		return deviceId;
	} // end:getDeviceId()

	/**
	 * Behaves like toastShort, but as an instance method it needs a Commonfunction object.
	 */
	public void displaytoast(Context applicationContext, String string) {

		Toast t = Toast.makeText(applicationContext, string, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

	}

	/**
	 * Does blocking network I/O, so it must run off the UI thread. An IOException yields null, and
	 * decodeStream also yields null when the response is not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes the picked gallery picture, scaled down so its longer side is at most 1024 px. */
	public static Bitmap readPicture(Context c, Intent data) {
		try {
			// A null Intent throws here and is caught below, giving null.
			InputStream in = c.getContentResolver().openInputStream(data.getData());
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			// A failed decode leaves b null; treating that as 0 skips scaling and returns null.
			// Example: 4000x3000 gives longer 4000, so it scales to 4000*1024/4000 = 1024 by
			// 3000*1024/4000 = 768, keeping the aspect ratio.
			int longer = b == null ? 0 : Math.max(b.getWidth(), b.getHeight());
			if (longer > 1024) {
				b = Bitmap.createScaledBitmap(b, b.getWidth() * 1024 / longer, b.getHeight() * 1024 / longer, true);
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture as base64 JPEG text; "" when there is none (an admin form then keeps the stored one). */
	public static String base64(Bitmap b) {
		if (b == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 85 of 100; NO_WRAP keeps the encoded text on one line, with no line breaks.
		b.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Compares the stored latest version with the installed versionCode. When the stored one is
	 * larger, it finishes the current screen and opens AppVersionUpgrade; an empty stored value
	 * skips the check.
	 */
	public static void showUpdateDialog(Context c) {
		try {
			UsersessionmanagerPreferences appPrefs
					= new UsersessionmanagerPreferences(c);
			if (appPrefs.getLatestAppVersion().length() > 0) {
				PackageInfo pInfo = null;
				try {
					pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If getPackageInfo failed, pInfo is null and this line throws; the outer catch
				// then ends the method without redirecting.
				double installed_app_version = pInfo.versionCode;
				// A stored value that is not a number throws NumberFormatException, which is also
				// caught, so the user stays on the screen. Example: a stored "12" against
				// installed 11 redirects, while "11" does not.
				double latest_app_version = Double.parseDouble(appPrefs.getLatestAppVersion());
				if (latest_app_version > installed_app_version) {
					((Activity) c).finish();
					Intent upgrateIntent = new Intent(c, AppVersionUpgrade.class);
					upgrateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					c.startActivity(upgrateIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isValidEmail(String email) {
		final String EMAIL_PATTERN =
				"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		final Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Input must match yyyy-MM-dd HH:mm:ss. Output is dd/MM/yyyy with a 12-hour clock and AM/PM
	 * marker. Both formats use the default locale and time zone. Text in any other form, e.g. a
	 * date without its time, is returned as it came.
	 */
	public static String DateConversion(String datestring){
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			date = form.parse(datestring);
		} catch (ParseException e) {
			e.printStackTrace();
			return datestring;
		}

		// Example: a time part of 14:05:30 comes out as 02:05 PM, with the seconds dropped.
		// Parsing is lenient by default, so an out-of-range field such as minute 75 rolls over
		// rather than failing.
		SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
		String newDateStr = postFormater.format(date);
		return  newDateStr;
	}

	/**
	 * Returns whole days from createddate to todaydate, truncated toward zero. A gap of 47 hours
	 * gives 1, and a todaydate 47 hours earlier gives -1.
	 */
	public static int PrintDifference(Date createddate, Date todaydate) {
		//milliseconds
		long different = todaydate.getTime() - createddate.getTime();

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		return (int) elapsedDays;
	}

	public static void toastLong(Context c, String string){
		Toast t = Toast.makeText(c, string, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public static void toastShort(Context c, String string){
		Toast t = Toast.makeText(c, string, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

    /**
     * Like displaydialogalert, except that OK also finishes the screen, so context must be an
     * Activity or the click throws ClassCastException.
     */
    public static void AlertDialog(final Context context, String msg){
        dialog_alert = new Dialog(context);
        dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain text_msg and btn_ok; otherwise the lookups below return null and
        // setText or setVisibility throws.
        dialog_alert.setContentView(R.layout.dialog_ios);

        Window w = dialog_alert.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(w.getAttributes());
        // Full width with a transparent window background, so only the layout's own drawing shows
        // around the message.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        w.setBackgroundDrawableResource(android.R.color.transparent);


        TextView responce_msg = (TextView) dialog_alert.findViewById(R.id.text_msg);

        responce_msg.setText(msg);

        Button btn_ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.VISIBLE);
        dialog_alert.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_alert.dismiss();

                ((Activity)context).finish();
            }
        });
    }

	/**
	 * Shows msg with one OK button that only dismisses the dialog and leaves the screen open.
	 */
	public static void displaydialogalert(final Context c, String msg){
		dialog_alert = new Dialog(c);
		dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_alert.setContentView(R.layout.dialog_ios);

		Window w = dialog_alert.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);


		TextView responce_msg = (TextView) dialog_alert.findViewById(R.id.text_msg);

		responce_msg.setText(msg);

		// add some action to the buttons

		Button btn_ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		dialog_alert.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_alert.dismiss();
			}
		});
	}




	/**
	 * Each font helper builds a new Typeface from the asset path exactly as written; a missing
	 * asset makes createFromAsset throw.
	 */
	public static Typeface GetHeaderFontPath(Context c){
		String fontPath = "fonts/helvetica.ttf";
		Typeface tf = Typeface.createFromAsset(c.getAssets(), fontPath);
		return tf;
	}

	public static Typeface RobotoLight(Context c){
		String fontPath = "fonts/roboto_light.ttf";
		Typeface tf = Typeface.createFromAsset(c.getAssets(), fontPath);
		return tf;
	}
	public static Typeface RobotoRegular(Context c){
		String fontPath = "fonts/roboto_reqular.ttf";
		Typeface tf = Typeface.createFromAsset(c.getAssets(), fontPath);
		return tf;
	}

	public static void setLayoutAnim_slidedown(final ListView panel, final Context ctx) {

		// Moves the list from one full list height above its place down to its place over 700 ms;
		// the list is made visible when the motion starts.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(700);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				panel.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});
		// setAnimation attaches the animation without starting it; the animation plays when the
		// list is next drawn.
		panel.setAnimation(animation);
	}
	public static void setLayoutAnim_slideup(final ListView panel, final Context ctx) {
		// The reverse motion runs from the list's place to one height above it over 800 ms. At the
		// end the list is set to GONE, so it stops taking space.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
		);
		animation.setDuration(800);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				panel.setVisibility(View.GONE);
			}
		});
		panel.setAnimation(animation);
	}



}
