/*
 * Shows the splash layout for 3000 ms and then sends the user to the right first screen. Before
 * the delay it loads session preferences, checks for a newer app version at most once per calendar
 * day, makes an app folder on external storage and registers with GCM. moveToHome routes on saved
 * state: a first-install flag of "0" opens the introduction slideshow, and a logged-in user of
 * type "1" opens AdminHomeScreen. Other logged-in users get AllProductWithCategoryActivity, and
 * logged-out users get DashboardActivity. For users who are not admins, and only when online, it
 * also starts ChangeToken to send the current push token. ChangeToken and getLatestAppVersion run
 * in the background and do not hold up navigation.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

	/**
	 * Set from the session only on the logged-in path; ChangeToken sends it as user_id, so on the
	 * logged-out path it is still null.
	 */
	String userid;
	UsersessionmanagerPreferences sessionPreferences;
	Commonfunction commonfunction;
	JSONParser jsonParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		commonfunction = new Commonfunction();
		jsonParser = new JSONParser();
		try {
			// Must be created before getAppUpgradeVersion and moveToHome, which both read it.
			sessionPreferences = new UsersessionmanagerPreferences(
					getApplicationContext());
			// Runs before GCM registration, so a failure in the date or version check skips the
			// registration and folder steps below; the exception is caught there.
			getAppUpgradeVersion();
			// Creates the folder named after app_name at the root of external storage; mkdir makes
			// only this last level.
			File f = new File(Environment.getExternalStorageDirectory() + "/" +  getString(R.string.app_name));
			if (!f.exists()) {
				f.mkdir();
			}

			// Register device in GCM
			GCMRegistrar.checkDevice(getApplicationContext());

			GCMRegistrar.checkManifest(getApplicationContext());

			GCMRegistrar.register(getApplicationContext(),
					GlobalApplicationClass.GCMSenderId);
			GlobalApplicationClass.registrationId = GCMRegistrar
					.getRegistrationId(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Display splash screen for 3 seconds
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// Start Home-screen after 3 second
				moveToHome();

			}
		}, 3000);
	}

	public void moveToHome() {

		// A first-install value of "0" sends the user to the slideshow; this branch finishes the
		// splash itself, so the finish() below is skipped here.
		if (sessionPreferences.getIsFirstInstall().equals("0")) {

			Intent movetoHome = new Intent(SplashScreenActivity.this,
					IntroductionSlideshowActivity.class);
			movetoHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(movetoHome);
			finish();
		} else {
			if (sessionPreferences.getUserLogin()) {
				String usertype=sessionPreferences.getUserType();
				userid=sessionPreferences.getUserId();
				
				try
				{
					// User type "1" opens the admin screen without a token update; any other type
					// is treated as a regular user.
					if(usertype.equals("1"))
					{
						//admin Screen
						Intent adminintent = new Intent(this, AdminHomeScreen.class);
						adminintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        adminintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(adminintent);
					}
					else
					{
						// check for connection and update device token
						if (ConnectionDetector
								.isConnectingToInternet(SplashScreenActivity.this)) {
							try {
								if (GlobalApplicationClass.registrationId
										.equals("")) {

									GCMRegistrar.register(
											getApplicationContext(),
											GlobalApplicationClass.GCMSenderId);
									GlobalApplicationClass.registrationId = GCMRegistrar
											.getRegistrationId(getApplicationContext());
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							// The task reads userid and the global registration id when it runs,
							// so both must be set before this line.
							new ChangeToken().execute();
						} else {
							commonfunction.displaytoast(this,
									getString(R.string.no_internet_connection));
						}
						Intent intent = new Intent(SplashScreenActivity.this,AllProductWithCategoryActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						
					}
				}catch(Exception e){
					e.printStackTrace();
					Intent i = new Intent(this, DashboardActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				
			} else {
				// check for connection
				if (ConnectionDetector
						.isConnectingToInternet(SplashScreenActivity.this)) {
					// Logged-out users also report their token, with user_id left null.
					if (GlobalApplicationClass.registrationId.equals("")) {

						GCMRegistrar.register(getApplicationContext(),
								GlobalApplicationClass.GCMSenderId);
						GlobalApplicationClass.registrationId = GCMRegistrar
								.getRegistrationId(getApplicationContext());
					}
					new ChangeToken().execute();
				}
				Intent i = new Intent(this, DashboardActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			// Finishes after both the logged-in and logged-out branches so Back does not return to
			// the splash.
			finish();
		}
	}

	

	/**
	 * The date is formatted as dd-MM-yyyy and compared with the stored one; it is saved before the
	 * connection check, so a first launch of the day while offline skips the version check until
	 * the date changes.
	 */
	private void getAppUpgradeVersion() {

		try {

			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			String dt_currdate = formatter.format(new Date());
			if (!sessionPreferences.getTodayDate().equals(dt_currdate)) {
				sessionPreferences.setTodayDate(dt_currdate);
				if (ConnectionDetector
						.isConnectingToInternet(getApplicationContext())) {
					new getLatestAppVersion().execute();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Change Device Token every time when application opened
	 * */
	public class ChangeToken extends AsyncTask<Void, Void, Void> {
		/**
		 * Per-task fields; a failed request or unparsable reply leaves responcecode null, and the
		 * resulting exception in onPostExecute is caught.
		 */
		String jsonstr, responcecode;
		JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... args) {
			try {

				String changetokenurl = getString(R.string.services)
						+ getString(R.string.update_device_token);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("user_id", userid));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),getString(R.string.admin_id_value)));
				// op_type and allow_access are always sent as "0" from this screen.
				params.add(new BasicNameValuePair("op_type", "0"));
				params.add(new BasicNameValuePair("device_id",
						Commonfunction
								.getDeviceId(getApplicationContext())));
				params.add(new BasicNameValuePair("device_type", "android"));
				params.add(new BasicNameValuePair("device_token",
						GlobalApplicationClass.registrationId));
				params.add(new BasicNameValuePair("allow_access", "0"));
				jsonstr = jsonParser.makeHttpRequestReturnString(
						changetokenurl, "POST", params);
				// A null or non-JSON reply makes this constructor throw; the catch below absorbs
				// it and no response code is set.
				jsonObject = new JSONObject(jsonstr);

				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Success needs no further action; the result is only checked, never shown to the
				// user.
				if (responcecode.equals("1")) {
					// device id updated
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a GET with the package name and phone type to the version URL and saves the raw reply
	 * string in session preferences from the background thread; nothing is done with it here after
	 * that.
	 */
	private class getLatestAppVersion extends AsyncTask<String, String, String> {

		/**
		 * Stays as an empty string if the request throws before assigning it.
		 */
		String latest_app_version = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {
			try {
				String packagename = getApplicationContext().getPackageName();

				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("packagename", packagename));
				params1.add(new BasicNameValuePair("phonetype", "android"));
				JSONParser jParser = new JSONParser();
				latest_app_version = jParser.makeHttpRequestReturnString(
						getResources().getString(R.string.version_upgrade_url),
						"GET", params1);
				sessionPreferences.setLatestAppVersion(latest_app_version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return latest_app_version;
		}

		@Override
		protected void onPostExecute(String latest_app_version) {
		}

	}

}
