/*
 * Collects a design-quote request and sends it. onCreate sets up the session, the parser and the
 * views, and prefills the e-mail when the user is logged in. The choose button asks for any image
 * through ACTION_GET_CONTENT, and onActivityResult keeps the decoded bitmap and shows it. Submit
 * checks the connection, then isDataValid, and starts RequestDesignTask only when none is already
 * running. The task copies the fields on the UI thread, posts them with the base64 picture in the
 * background, and shows the server's message.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * "Request Design Quote" from the guest and customer side menus: an e-mail (prefilled when logged
 * in), a description and a design picture from the gallery, sent to request_design_quote. The
 * admin sees the requests in AdminRequestedDesignActivity.
 */
public class RequestDesinQuote extends Activity implements View.OnClickListener {

	/**
	 * This request code is matched in onActivityResult to recognize the picker's result.
	 */
	private static final int SELECT_PICTURE = 1;

	private Button back, btn_choose_image, btn_submit;
	private TextView txtTitle;
	private EditText edit_email, edit_description;
	private ImageView img_design;
	/**
	 * bitmap stays null until a picture is read. A null bitmap fails isDataValid, and bitmap is
	 * set back to null after a successful send.
	 */
	private Bitmap bitmap;

	UsersessionmanagerPreferences sessionPreferences;
	JSONParser jsonParser;
	Commonfunction commonfunction;
	/**
	 * objrequestdesign is non-null while a send runs, so another tap on submit starts nothing.
	 * onPostExecute sets it back to null.
	 */
	RequestDesignTask objrequestdesign = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_design_quote);
		// The session must exist before initComponent, which reads the login state and the e-mail
		// from it.
		sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
		jsonParser = new JSONParser();
		commonfunction = new Commonfunction();
		initComponent();
		back.setOnClickListener(this);
		btn_choose_image.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private Context getContext() {
		return this;
	}

	private void initComponent() {
		back = (Button) findViewById(R.id.back);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.request_design_quote_title));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_description = (EditText) findViewById(R.id.edit_description);
		btn_choose_image = (Button) findViewById(R.id.btn_choose_image);
		img_design = (ImageView) findViewById(R.id.img_design);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		if (sessionPreferences.getUserLogin()) {
			// When the user is logged out, the e-mail field keeps whatever the layout gives it.
			edit_email.setText(sessionPreferences.getUserEmail().trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_choose_image:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PICTURE);
			break;
		case R.id.btn_submit:
			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				// isDataValid runs even while a send is in progress, so errors are still marked,
				// but no second task starts.
				if (isDataValid() && objrequestdesign == null) {
					objrequestdesign = new RequestDesignTask();
					objrequestdesign.execute();
				}
			} else {
				// Without a connection, only a toast appears and the form is left as it is.
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or a result without a URI, keeps the previous picture.
		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap picked = Commonfunction.readPicture(this, data);
			// A picture that cannot be read is dropped without a message, and the earlier bitmap
			// stays.
			if (picked != null) {
				bitmap = picked;
				img_design.setImageBitmap(bitmap);
				img_design.setVisibility(View.VISIBLE);
			}
		}
	}

	/** A valid e-mail, a description and a picture, checked in that order. */
	private boolean isDataValid() {
		// Only the first failing check is marked. setError and requestFocus put the cursor on that
		// field.
		if (!Commonfunction.isValidEmail(edit_email.getText().toString().trim())) {
			edit_email.setError(getString(R.string.email));
			edit_email.requestFocus();
			return false;
		} else if (edit_description.getText().toString().trim().length() == 0) {
			edit_description.setError(getString(R.string.design_description));
			edit_description.requestFocus();
			return false;
		} else if (bitmap == null) {
			// The picture has no text field to mark, so a dialog reports that it is missing.
			Commonfunction.displaydialogalert(getContext(), getString(R.string.design_image));
			return false;
		}
		return true;
	}

	private class RequestDesignTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		JSONObject jsonObject;
		String email, description;
		Bitmap design;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The fields are read here, on the UI thread, because doInBackground must not touch
			// views. design holds its own reference, so picking a new picture during the send does
			// not change what is posted.
			email = edit_email.getText().toString().trim();
			description = edit_description.getText().toString().trim();
			design = bitmap;
			pdialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String url = getString(R.string.services) + getString(R.string.request_design_quote);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email_id", email));
				params.add(new BasicNameValuePair("description", description));
				// The bitmap is encoded to base64 here in doInBackground, off the UI thread,
				// together with the HTTP call.
				params.add(new BasicNameValuePair("design_image", Commonfunction.base64(design)));
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
				if (jsonObject == null) {
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));
				} else {
					// "1" clears the description and the picture, so the same request is not sent twice.
					if (jsonObject.getString("response_code").equals("1")) {
						edit_description.setText("");
						bitmap = null;
						img_design.setImageBitmap(null);
						img_design.setVisibility(View.GONE);
					}
					// The server's message is shown on success and on failure alike.
					Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// objrequestdesign is reset after every outcome, including a caught exception, so the
			// user can submit again.
			objrequestdesign = null;
		}
	}
}
