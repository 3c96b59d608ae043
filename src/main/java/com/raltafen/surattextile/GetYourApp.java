/*
 * Collects a name, email, country code, mobile number and message, then posts them as an app
 * inquiry. The country button builds a dialog and fetches the country list with Countrylist. The
 * dialog is shown only once that list has filled a filterable CountryAdapter. Picking a row stores
 * the country id and puts its code on the button. Submit runs isDataValide and then
 * SubmitAppRequest, which sends the fields plus a device type and clears the form when
 * response_code is "1". objapprequest stops two submissions from running at once.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.CountryAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetYourApp extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button back;
	private Dialog countrydialog;
	private TextView txtTitle;
	private ProgressDialog pDialog;
	JSONParser jsonParser;
	private Button btn_country;
	/**
	 * Each row holds country_name, country_id and country_code. Countrylist appends to this list
	 * and the adapter is built over it.
	 */
	ArrayList<HashMap<String, String>> countrylist;
	private ListView country_listview;
	private CountryAdapter countryadapter;
	private AutoCompleteTextView edit_search;
	/**
	 * Set only by onItemClick. SubmitAppRequest sends whatever value it holds.
	 */
	private String countryid;
	private EditText edit_name;
	private EditText edit_email;
	private EditText edit_mob_number;
	private EditText message;
	private Button submit;
	private SubmitAppRequest objapprequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getyour_app);
		jsonParser = new JSONParser();
		countrylist = new ArrayList<HashMap<String, String>>();
		initComponent();
		initListener();
	}

	private void initComponent() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		back = (Button) findViewById(R.id.back);

		/***** Set Typeface *****/

		txtTitle.setText("Get Your Own App");
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));

		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_mob_number = (EditText) findViewById(R.id.edit_mob_number);
		message = (EditText) findViewById(R.id.message);
		btn_country = (Button) findViewById(R.id.btn_country);
		submit = (Button) findViewById(R.id.submit);

	}

	private Context getContext() {
		return this;
	}

	private void initListener() {
		back.setOnClickListener(this);
		btn_country.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			if (isDataValide()) {
				if (objapprequest == null) {
					objapprequest = new SubmitAppRequest();
					objapprequest.execute();
				}
			}
			break;

		case R.id.btn_country:

			// Cleared before the new fetch appends, otherwise reopening the dialog would list each
			// country twice.
			countrylist.clear();
			// A new dialog is built on each tap. It is shown only from Countrylist.onPostExecute,
			// after the data has arrived.
			countrydialog = new Dialog(this);
			countrydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			countrydialog.setContentView(R.layout.countrylist);

			country_listview = (ListView) countrydialog
					.findViewById(R.id.country_listview);
			TextView txtTitle = (TextView) countrydialog
					.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			edit_search = (AutoCompleteTextView) countrydialog
					.findViewById(R.id.edit_search);
			edit_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					try {
						// Passes the whole search text to the adapter's filter. Any exception,
						// such as from a null adapter, is caught and logged, so typing never
						// crashes the dialog.
						if (!countryadapter.isEmpty()
								&& edit_search.getText().toString().trim()
										.length() >= 0) {
							countryadapter.getFilter().filter(
									edit_search.getText().toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			edit_search.setThreshold(0);
			country_listview.setDividerHeight(0);

			if (ConnectionDetector.isConnectingToInternet(getContext())) {
				new Countrylist().execute();

			} else {
				Commonfunction.toastLong(getContext(),
						getString(R.string.no_internet_connection));
			}

			break;

		}
	}

	private boolean isDataValide() {
		boolean result = true;

		// Checks run in order and stop at the first failure, so each tap shows at most one error.
		if (edit_name.getText().toString().trim().length() == 0) {
			edit_name.setError("Please Enter Name");
			edit_name.requestFocus();
			result = false;
		} else if (!Commonfunction.isValidEmail(edit_email.getText().toString()
				.trim())) {
			edit_email.setError(getString(R.string.email));
			edit_email.requestFocus();
			result = false;
		} else if (edit_mob_number.getText().toString().trim().length() == 0) {
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
			result = false;
		} else if (edit_mob_number.getText().toString().trim().length() < 6) {
			edit_mob_number.setError(getString(R.string.mob_number_limit2));
			edit_mob_number.requestFocus();
			result = false;
		}

		else if (btn_country.getText().toString().equalsIgnoreCase("CODE")
				&& edit_mob_number.getText().toString().trim().length() > 0) {
			Commonfunction.displaydialogalert(getContext(),
					getString(R.string.country_code));
			result = false;

		} else if (!btn_country.getText().toString().equalsIgnoreCase("CODE")
				&& edit_mob_number.getText().toString().trim().length() == 0) {
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
			result = false;

		} else if (edit_mob_number.getText().toString().trim().length() > 20) {
			edit_mob_number.setError(getString(R.string.mob_number_limit));
			edit_mob_number.requestFocus();
			result = false;
		} else if (message.getText().toString().trim().length() == 0) {
			message.setError("Enter Message");
			message.requestFocus();
			result = false;
		}

		return result;
	}

	public class Countrylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		HashMap<String, String> country = new HashMap<String, String>();
		JSONArray tblcountry;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity field pDialog so onPostExecute can dismiss it.
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String countrylisturl = getString(R.string.services)
						+ getString(R.string.get_country_list);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// The parameter list is empty, so the POST carries no form fields.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						countrylisturl, "POST", nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (pDialog != null)
				pDialog.dismiss();

			try {
				// A null reply means the request threw or returned nothing. The user then sees a
				// toast and the country dialog never opens.
				if (jsonObject == null) {
					Commonfunction.toastLong(getContext(),
							"Slow Internet Connection");

				} else {
					// Only a response_code of "1" fills the list; any other code toasts the text
					// of "success". Missing keys throw into the catch below.
					if (jsonObject.getString("response_code").equals("1")) {
						tblcountry = jsonObject.getJSONArray("data");
						for (int i = 0; i < tblcountry.length(); i++) {
							JSONObject c = tblcountry.getJSONObject(i);
							country = new HashMap<String, String>();
							country.put("country_name",
									c.getString("country_name"));
							country.put("country_id",
									c.getString("country_id"));
							country.put("country_code",
									c.getString("country_code"));
							countrylist.add(country);
						}

						// A fresh adapter is built over the shared countrylist on each successful
						// fetch.
						countryadapter = new CountryAdapter(getContext(),
								countrylist);
						country_listview.setAdapter(countryadapter);
						countrydialog.show();
						country_listview.setOnItemClickListener(GetYourApp.this);

					} else {
						Commonfunction.toastLong(getContext(),
								jsonObject.getString("success"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads the row at the tapped position from CountryAdapter's static countrylistitem rather
		// than from countrylist.
		countryid = CountryAdapter.countrylistitem.get(position).get(
				"country_id");

		btn_country.setText(CountryAdapter.countrylistitem.get(position).get(
				"country_code"));
		countrydialog.dismiss();
		// Keeps the soft keyboard hidden after the dialog closes.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private class SubmitAppRequest extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String apprequesturl = getString(R.string.services)
						+ getString(R.string.app_inquiry_email);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("name", edit_name
						.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair("email", edit_email
						.getText().toString().trim()));
				// Sends the id stored by the last onItemClick.
				nameValuePairs.add(new BasicNameValuePair("country_id",
						countryid));
				nameValuePairs.add(new BasicNameValuePair("mobile_number",
						edit_mob_number.getText().toString().trim()));

				nameValuePairs.add(new BasicNameValuePair("message", message
						.getText().toString().trim()));

				nameValuePairs.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));

				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						apprequesturl, "POST", nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// Dismiss sits inside the try. If it throws, the reply is skipped, but
				// objapprequest is still reset below.
				dialog.dismiss();
				if (jsonObject != null) {
					// The form is cleared only on "1", but the server's "message" is shown either
					// way. The country button text and countryid are kept.
					if (jsonObject.getString("response_code")
							.equalsIgnoreCase("1")) {
						edit_name.setText("");
						edit_email.setText("");
						edit_mob_number.setText("");
						message.setText("");
					}
					Commonfunction.displaydialogalert(getContext(),jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset outside the try so that the next tap can start a new request after any
			// outcome.
			objapprequest = null;

		}

	}

}
