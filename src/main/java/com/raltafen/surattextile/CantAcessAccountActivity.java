/*
 * Lets a user report that they cannot get into their account by entering an email and picking a
 * reason, then posting both to the service along with device details. On creation the views and
 * listeners are wired and the device is registered for push messages, with the id stored in a
 * shared global. Submitting checks connectivity and the email, then runs one background task at a
 * time, tracked by objloginissue. That task posts the form and shows the service's reply in a
 * dialog.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/*
 * view is used to report a login issue to the service
 */
public class CantAcessAccountActivity extends Activity implements View.OnClickListener {
	private TextView txtTitle, textView1;
	private Button ok, back, submit;
	private TextView alerttext;
	private Dialog dialog_alert;
	private RadioGroup selectreason;
	private EditText email;
	/**
	 * Holds the reason button whose label is sent; it starts as radio2 and is replaced whenever
	 * the group's selection changes.
	 */
	private RadioButton radioButton;
	JSONParser jsonParser;
	Commonfunction commonfunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cantacessaccount_screen);
		initcomponent();
		initlistener();
		jsonParser = new JSONParser();
		commonfunction = new Commonfunction();

		try {
			// Registration failures are only printed, so the screen still opens and the global id
			// may stay empty until a submit retries.
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			GCMRegistrar.register(getApplicationContext(), GlobalApplicationClass.GCMSenderId);
			GlobalApplicationClass.registrationId = GCMRegistrar.getRegistrationId(getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/* initialize all listerner object. */
	private void initlistener() {
		selectreason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// find the radiobutton by returned id
				int id = group.getCheckedRadioButtonId();
				radioButton = (RadioButton) findViewById(id);

			}
		});
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/* initialize all view object. */
	private void initcomponent() {
		selectreason = (RadioGroup) findViewById(R.id.select_reason_radioGroup1);
		submit = (Button) findViewById(R.id.btn_submit);
		email = (EditText) findViewById(R.id.edit_email);
		back = (Button) findViewById(R.id.back);
		// Default reason, used when the user submits without touching the group.
		radioButton = (RadioButton) findViewById(R.id.radio2);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.cant_access_text_withoutunderline));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setTypeface(Commonfunction.RobotoRegular(getContext()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			try {
				// Retries push registration when the earlier attempt left the global id empty, so
				// device_token can be filled before posting.
				if (GlobalApplicationClass.registrationId.equals("")) {
					GCMRegistrar.register(getApplicationContext(), GlobalApplicationClass.GCMSenderId);
					GlobalApplicationClass.registrationId = GCMRegistrar.getRegistrationId(getApplicationContext());
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// The null check blocks a second submit while a task is still running;
				// onPostExecute sets the field back to null.
				if (isDataValid() && objloginissue == null) {
					objloginissue = new LoginIssueTask();
					objloginissue.execute();
				}
			} else {
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false, and marks the email field with an error and focus, when the text fails the
	 * shared email check; the reason needs no check because it starts with a default.
	 */
	private boolean isDataValid() {
		boolean valid = true;

		if (!Commonfunction.isValidEmail(email.getText().toString())) {
			email.setError(getString(R.string.email));
			email.requestFocus();
			valid = false;
		}
		return valid;
	}

	public class LoginIssueTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		String responcecode;
		JSONObject jsonobject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it.
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... arg) {

			try {
				// Endpoint is the base service string joined with the login-issue path, both taken
				// from resources.
				String loginissueurl = getString(R.string.services) + getString(R.string.post_login_issue);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				/* add data for send to service. */
				params.add(new BasicNameValuePair("email", email.getText().toString().trim()));
				params.add(new BasicNameValuePair("deviceid", Commonfunction.getDeviceId(getContext())));
				params.add(new BasicNameValuePair("device_type", "android"));
				params.add(new BasicNameValuePair("device_token", GlobalApplicationClass.registrationId));
				params.add(new BasicNameValuePair("reason", radioButton.getText().toString()));
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				// Any failure here is only printed and leaves jsonobject null, so onPostExecute
				// shows no dialog.
				jsonobject = jsonParser.makeHttpRequestReturnJsonObject(loginissueurl, "POST", params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				if (jsonobject != null) {
					responcecode = jsonobject.getString("response_code");
					// A response_code of "1" counts as success and clears the email; the service's
					// message is shown either way.
					if (responcecode.equals("1")) {
						email.setText("");
					}
					Commonfunction.displaydialogalert(getContext(), jsonobject.getString("message"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reset outside the try so that a failed parse still lets the user submit again.
			objloginissue = null;
		}

	}

	/**
	 * Running task, or null when none; onClick uses it to allow one submission at a time.
	 */
	LoginIssueTask objloginissue = null;

	private Context getContext() {
		return CantAcessAccountActivity.this;
	}

}
