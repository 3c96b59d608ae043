/*
 * Takes an e-mail address, checks it and the connection, then posts it with an admin id pair to
 * the resend-activation web service on a background task. While the request runs a progress dialog
 * shows, and afterwards the server's "message" appears in an alert. The objresendtask field lets
 * at most one ResendTask run at a time: it is set before execute and cleared only at the end of
 * onPostExecute. Any failure inside JSONParser arrives as a null reply and becomes a slow-internet
 * toast.
 */
package com.raltafen.surattextile;

import android.app.Activity;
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

/**
 * Asks the server to mail a new activation link. Opened from AccountActivation (extra "email",
 * which prefills the field) and from Loginactivity (no extra).
 */
public class ResendActivationLink extends Activity implements
		View.OnClickListener {

	private Button back, btn_send;
	private TextView txtTitle;
	private EditText edit_email;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	ResendTask objresendtask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resend_activation_link);
		jsonParser = new JSONParser();
		commonfunction = new Commonfunction();
		back = (Button) findViewById(R.id.back);
		btn_send = (Button) findViewById(R.id.btn_send);
		edit_email = (EditText) findViewById(R.id.edit_email);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.resend_link_title));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		// The extra is optional; without it the field starts empty for the user to fill.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email")) {
			edit_email.setText(getIntent().getStringExtra("email"));
		}
		back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	private boolean isDataValid() {
		// The value is trimmed before the check, and ResendTask trims it the same way, so
		// surrounding spaces are neither rejected nor sent.
		if (!Commonfunction.isValidEmail(edit_email.getText().toString().trim())) {
			edit_email.setError(getString(R.string.email));
			edit_email.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// isDataValid runs first, so a bad address shows its error even while a request is
				// running; the null check then ignores taps until onPostExecute clears the field.
				if (isDataValid() && objresendtask == null) {
					objresendtask = new ResendTask();
					objresendtask.execute();
				}
			} else {
				// When offline the address is not checked at all; only the toast shows.
				commonfunction.displaytoast(getContext(),
						getString(R.string.no_internet_connection));
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/** Posts the e-mail and shows the server's message. */
	public class ResendTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		JSONObject jsonObject;
		String email;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The field is read here on the UI thread, because doInBackground must not touch
			// views.
			email = edit_email.getText().toString().trim();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... arg) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair(getString(R.string.admin_id),
					getString(R.string.admin_id_value)));
			// Blocks this worker thread until the reply arrives; null means a network failure, an
			// error status or a body that is not JSON.
			jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
					getString(R.string.services) + getString(R.string.resend_activation_link),
					"POST", params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (jsonObject == null) {
					commonfunction.displaytoast(getContext(),
							getString(R.string.internet_slow));
				} else {
					// A reply without a "message" key throws, which is caught below, so no alert
					// shows but the task is still cleared.
					Commonfunction.displaydialogalert(getContext(),
							jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after the try block, so every outcome, failures included, allows a new send.
			objresendtask = null;
		}
	}

	/**
	 * The activity itself serves as the Context for dialogs, toasts and the typeface lookup.
	 */
	private Context getContext() {
		return this;
	}
}
