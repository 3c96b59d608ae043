/*
 * Serves as the form for both suggestions and bug reports, chosen by the "is_bug" intent extra.
 * When it is "1" the title and hint use bug wording; any other value shows the suggestion title.
 * Send validates subject and text and, when online, starts one SuggestionBugReport. That task
 * posts user id, subject, message and the is_bug value as message_type to the user message
 * service. The reply's message appears in a custom dialog, and a response code of "1" also clears
 * both fields. objsug_bugreport blocks a second send while one is running and is reset at the end
 * of onPostExecute.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuggestionBugActivity extends Activity implements View.OnClickListener {

	private Button back,btn_send;
	private TextView txtTitle;

	private EditText edit_subject, edit_suggestion_bug;

	/**
	 * Sent as message_type. The title treats "1" as a bug, but validation treats only "0" as a
	 * suggestion, so another value such as "2" gets the suggestion title with bug error text.
	 */
	private String is_bug;

	UsersessionmanagerPreferences sessionPreferences;
	JSONParser jsonParser;
	/**
	 * Kept as a field so the OK button's listener can dismiss the dialog that is showing.
	 */
	private Dialog dialog_alert;

	// Asynctask
	SuggestionBugReport objsug_bugreport = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_bug);
		sessionPreferences = new UsersessionmanagerPreferences(
				getApplicationContext());
		jsonParser = new JSONParser();
		initComponent();
		initListener();

	}

	private void initComponent() {
		back = (Button) findViewById(R.id.back);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

		edit_subject = (EditText) findViewById(R.id.edit_subject);
		edit_suggestion_bug = (EditText) findViewById(R.id.edit_suggestion_bug);

		// The extra is read only when the intent carries extras and that key exists.
		if (this.getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("is_bug"))
				is_bug = getIntent().getStringExtra("is_bug");
		}
		if (is_bug.equalsIgnoreCase("1")) {
			edit_suggestion_bug.setHint("Application Bug Description*");
			edit_suggestion_bug.setHintTextColor(getResources().getColor(
					R.color.edittext_hint_color));
			txtTitle.setText("Report a Bug");
		} else {
			txtTitle.setText("Drop a Suggestion");
		}

		btn_send = (Button) findViewById(R.id.btn_send);

	}

	private Context getContext() {
		return this;

	}

	private void initListener() {
		back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			if (ConnectionDetector.isConnectingToInternet(getContext())) {

				// Validation runs before the running-task check, so field errors still show while
				// a send is in progress.
				if (isDataValide() && objsug_bugreport == null) {
					objsug_bugreport = new SuggestionBugReport();
					objsug_bugreport.execute();
				}
			} else {
				Commonfunction.toastLong(
						getContext(),
						getString(R.string.no_internet_connection));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Subject is checked before the description, and only the first empty field gets an error and
	 * focus; whitespace-only text counts as empty.
	 */
	private boolean isDataValide() {

		boolean result = false;

		if (edit_subject.getText().toString().trim().length() == 0) {
			edit_subject.setError("Enter Subject");
			edit_subject.requestFocus();
		} else if (edit_suggestion_bug.getText().toString().trim().length() == 0) {
			if (is_bug.equalsIgnoreCase("0")) {
				edit_suggestion_bug.setError("Enter Suggestion Report");
				edit_suggestion_bug.requestFocus();
			} else {
				edit_suggestion_bug.setError("Enter Bug Report");
				edit_suggestion_bug.requestFocus();
			}
		} else {
			result = true;
		}

		return result;

	}

	private class SuggestionBugReport extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog pdialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = ProgressDialog.show(getContext(),
					"",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				String sug_bug_url = getString(R.string.services)+ getString(R.string.user_message);
				// The user id comes from the saved session, not from this screen.
				params.add(new BasicNameValuePair("user_id",sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair("subject", edit_subject.getText().toString().trim()));
				params.add(new BasicNameValuePair("message", edit_suggestion_bug.getText().toString().trim()));
				params.add(new BasicNameValuePair("message_type", is_bug));
				// The device type key and value both come from string resources.
				params.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						sug_bug_url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Closed first so the spinner goes away even when no reply arrived. In that case
				// a toast says the connection is slow and the text stays for another try.
				pdialog.dismiss();
				if(jsonObject!=null){
				// A new dialog is built for each reply; no earlier dialog instance is reused.
				dialog_alert = new Dialog(getContext());
				dialog_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_alert.setContentView(R.layout.dialog_ios);
				Window w = dialog_alert.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(w.getAttributes());
				// Full width and content height, copied over the window's existing attributes so
				// the other window settings are kept.
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				w.setAttributes(lp);
				// A transparent window background leaves only the dialog_ios layout's own
				// background visible.
				w.setBackgroundDrawableResource(android.R.color.transparent);

				TextView responce_msg = (TextView) dialog_alert.findViewById(R.id.text_msg);
				
				responce_msg.setText(jsonObject.getString("message"));
				
				Button btn_ok = (Button) dialog_alert.findViewById(R.id.btn_ok);
				btn_ok.setVisibility(View.VISIBLE);
				// Only code "1" changes the button text and clears both fields; other codes keep
				// the text so the user can edit it and send again.
				if (jsonObject.getString("response_code").equalsIgnoreCase("1")) {
					btn_ok.setText("COOL");
					// for suggestion_bug reset all field
					edit_subject.setText("");
					edit_suggestion_bug.setText("");

				}

				dialog_alert.show();

				// The listener is attached after show(), which is fine because both run on the
				// main thread before any tap can be handled.
				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_alert.dismiss();

					}
				});
				} else {
					Commonfunction.toastLong(getContext(), getString(R.string.internet_slow));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset even when an exception was caught above, so Send works again afterwards.
			objsug_bugreport = null;

		}

	}

}
