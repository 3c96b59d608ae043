/*
 * Lets a user ask for a password reset by email. The submit button checks connectivity first, then
 * validates the address, then starts ForgotTask. ForgotTask POSTs the trimmed address and a fixed
 * admin id pair to a URL built from two string resources. The reply's "success" field chooses
 * which of two Commonfunction dialogs shows the server's "msg". objforgottast holds the running
 * task and is cleared when it finishes, so one request runs at a time.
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
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements
		View.OnClickListener {

	Button back, ok, btn_submit;
	TextView txtTitle;
	/**
	 * Non-null while a ForgotTask runs. onClick starts a task only when this is null and
	 * onPostExecute resets it, so repeated taps don't send duplicate requests.
	 */
	ForgotTask objforgottast = null;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	EditText edit_email_id;
	Dialog dialog_alert;
	TextView alerttext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		commonfunction = new Commonfunction();
		jsonParser = new JSONParser();
		// initcomponent must run before initlistener, because the listeners are attached to the
		// buttons it looks up.
		initcomponent();
		initlistener();
	}

	private void initlistener() {
		back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initcomponent() {
		edit_email_id = (EditText) findViewById(R.id.edit_email_id);
		back = (Button) findViewById(R.id.back);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		/*** set Typeface ***/
		txtTitle.setText(getResources().getString(R.string.forgot_password));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

	}

	private boolean isDataValid() {
		boolean result = true;
		// Only the email format is checked. On failure the field shows an error and takes focus,
		// and the false result makes onClick send nothing.
		if (!Commonfunction.isValidEmail(edit_email_id.getText().toString())) {
			edit_email_id.setError(getString(R.string.email));
			edit_email_id.requestFocus();
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Connectivity is checked before validation, so with no connection only a toast
			// appears and the field is not marked.
			if (ConnectionDetector.isConnectingToInternet(getContext())) {

				if (isDataValid()) {
					if (objforgottast == null) {
						objforgottast = new ForgotTask();
						objforgottast.execute();
					}
				}
			} else {
				commonfunction.displaytoast(getContext(),
						getString(R.string.no_internet_connection));
			}
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	public class ForgotTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		String success;
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The final false makes the progress dialog non-cancelable. It stays up until
			// onPostExecute dismisses it on the UI thread.
			pdialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				String forgotpassurl = getString(R.string.services)
						+ getString(R.string.forgotpassword);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email", edit_email_id
						.getText().toString().trim()));

				nameValuePairs.add(new BasicNameValuePair(
						getString(R.string.admin_id),
						getString(R.string.admin_id_value)));

				// Any exception in this block leaves jsonObject null, and onPostExecute then only
				// dismisses the dialog and shows nothing else.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						forgotpassurl, "POST", nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			try {
				if (jsonObject != null) {
					success = jsonObject.getString("success");
					// A "success" of "1" uses AlertDialog, and any other value uses
					// displaydialogalert; both show "msg". A missing key throws and is caught
					// below.
					if (success.equals("1")) {
						Commonfunction.AlertDialog(getContext(),
								jsonObject.getString("msg"));
					} else {
						Commonfunction.displaydialogalert(getContext(),
								jsonObject.getString("msg"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after the try, so a malformed reply still allows another submit.
			objforgottast = null;

		}
	}

	/**
	 * Returns the activity itself, so the inner task can pass it wherever a Context is needed.
	 */
	private Context getContext() {
		return this;
	}

}
