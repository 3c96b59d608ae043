/*
 * Collects a name, email and password, checks them, and posts them with the device's push token
 * and device id to the sign-up service. On create it registers with GCM and stores the
 * registration id in GlobalApplicationClass. A sign-up tap retries that registration if the id is
 * still empty, then starts a Registrationtask only when the device is online and the input is
 * valid. The task posts off the main thread; a response code of "1" opens AccountActivation with
 * the trimmed email and name, and any other code shows the server's message. objRegistrationtask
 * stays set while a request runs and is cleared in onPostExecute, so repeated taps start no second
 * request.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {

	JSONParser jsonParser;
	String userpassword;

	private Button signup, back;

	private EditText email, password, name;

	TextView txtTitle;

	String deviceid;
	/**
	 * Rebuilt on each run of the task from the services base string plus the register path string.
	 */
	private static String signupurl;
	Dialog dialog_alert;

	// Asynctask
	Registrationtask objRegistrationtask = null;

	String useremail;
	TextView alerttext;
	Button ok;

	/**
	 * responcecode is written by the background task and read in onPostExecute on the main thread.
	 */
	String responcecode, jsonstr, username;

	Commonfunction commonfunction;
	List<NameValuePair> params;
	ConnectionDetector cd;

	private ImageView power_by;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupscreen);

		commonfunction = new Commonfunction();
		jsonParser = new JSONParser();
		// GCM errors are caught and printed so the screen still opens; the sign-up click checks
		// for an empty id and registers again.
		try {
			// Register device in GCM
			GCMRegistrar.checkDevice(getApplicationContext());

			GCMRegistrar.checkManifest(getApplicationContext());

			GCMRegistrar.register(getApplicationContext(),
					GlobalApplicationClass.GCMSenderId);
			// GCMRegistrar.getRegistrationId returns an empty string until registration has
			// finished, so this can still be empty right after register().
			GlobalApplicationClass.registrationId = GCMRegistrar
					.getRegistrationId(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// get the reference of the component

		initcomponent();
		initlistener();
	}

	private void initlistener() {
		back.setOnClickListener(this);
		signup.setOnClickListener(this);
		power_by.setOnClickListener(this);
	}

	private void initcomponent() {
		back = (Button) findViewById(R.id.back);
		signup = (Button) findViewById(R.id.sign_up);

		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email_id);
		password = (EditText) findViewById(R.id.password);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.sign_up));
		power_by = (ImageView) findViewById(R.id.power_by);
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.power_by:
			String url = "http://vendor.example/";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.sign_up:
			try {
				// Only an empty id triggers a new registration, so an id obtained in onCreate is
				// reused.
				if (GlobalApplicationClass.registrationId.equals("")) {

					GCMRegistrar.register(getApplicationContext(),
							GlobalApplicationClass.GCMSenderId);
					GlobalApplicationClass.registrationId = GCMRegistrar
							.getRegistrationId(getApplicationContext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// When offline only a toast is shown, and the fields are not validated.
			if (ConnectionDetector.isConnectingToInternet(getContext())) {

				// isDataValid is evaluated first, so field errors still appear while a request is
				// already running; the null check then blocks a second task.
				if (isDataValid() && objRegistrationtask == null) {

					objRegistrationtask = new Registrationtask();
					objRegistrationtask.execute();

				}
			} else {
				commonfunction.displaytoast(getContext(),
						getString(R.string.no_internet_connection));
			}
			break;

		default:
			break;
		}

	}

	private Context getContext() {
		return this;
	}

	/**
	 * For Registration
	 * */
	public class Registrationtask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg) {
			try {

				// The endpoint is built from string resources, so changing the server means
				// editing those resources, not this class.
				signupurl = getString(R.string.services)
						+ getString(R.string.register);
				useremail = email.getText().toString();
				userpassword = password.getText().toString();

				// All user-entered values are trimmed before sending; device_token is whatever
				// registration id is held at this moment, possibly empty.
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("name", name.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("email", email.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("password", password
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("device_type", "android"));
				params.add(new BasicNameValuePair("device_token",
						GlobalApplicationClass.registrationId));
				params.add(new BasicNameValuePair("deviceid", Commonfunction
						.getDeviceId(getContext())));
				params.add(new BasicNameValuePair(
						getString(R.string.admin_id), getString(R.string.admin_id_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						signupurl, "POST", params);

				// A null object means the request produced no JSON; onPostExecute reports that
				// case as "Not Getting Data".
				if (jsonObject != null) {
					// Check for response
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
			// The dialog is dismissed before the result is handled, so it closes on success, on
			// failure and on exceptions alike.
			if (dialog.isShowing())
				dialog.dismiss();
			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(getContext(),
							"Not Getting Data");
				}

				else {
					// Only the string "1" counts as success; every other code is treated as a
					// server-side rejection whose "message" field is shown in an alert.
					if (responcecode.equals("1")) {
						// Move to account activation screen
						Intent activationIntent = new Intent(getContext(),
								AccountActivation.class);
						activationIntent
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activationIntent.putExtra("email", email.getText().toString().trim());
						activationIntent.putExtra("name", name.getText().toString().trim());
						startActivity(activationIntent);
						// Finishing here keeps the sign-up screen from coming back on Back after
						// activation opens.
						finish();

					} else {

						Commonfunction.displaydialogalert(getContext(),
								jsonObject.getString("message"));
						// display the message which came from server.
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared last so the next sign-up tap can start a new task, even after an exception
			// above.
			objRegistrationtask = null;
		}
	}

	/**
	 * Checks fields in order (name, email, password) and marks only the first one that fails, with
	 * an error and focus. For example, name "Ana", a valid email and the password "abc12" (5
	 * characters after trimming) fail at the password step, because at least 6 are needed.
	 */
	private boolean isDataValid() {
		boolean result = false;
		if (name.getText().toString().trim().length() > 0) {
			if (Commonfunction.isValidEmail(email.getText().toString().trim())) {
				if (password.getText().toString().trim().length() >= 6) {
					result = true;

				} else {
					password.setError(getString(R.string.password));
					password.requestFocus();
				}
			} else {
				email.setError(getString(R.string.email));
				email.requestFocus();
			}
		} else {
			name.setError(getString(R.string.name));
			name.requestFocus();
		}

		return result;
	}

}
