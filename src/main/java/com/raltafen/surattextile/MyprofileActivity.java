/*
 * Lets the signed-in user view and edit their profile (name, mobile number with a country code,
 * shipping address), change their password, and pick a country from a list fetched from the
 * server. onCreate starts GetUserDetails, which loads the profile, stores it in the session
 * preferences and fills the fields. The submit button runs isDataValid and then Myprofile. The
 * change-password link opens a dialog that runs isPassWordValidation and then ChangePassword. The
 * country button opens a dialog that Countrylist fills, and onItemClick copies the choice into
 * countryid and the button text. The text "CODE" on btn_country means no country is chosen, and
 * the validation and update code both test for it.
 */
package com.raltafen.surattextile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.surattextile.adapter.CountryAdapter;
import com.raltafen.surattextile.utils.Commonfunction;
import com.raltafen.surattextile.utils.ConnectionDetector;
import com.raltafen.surattextile.utils.JSONParser;
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyprofileActivity extends Activity implements OnClickListener,OnItemClickListener {
	private EditText edit_name, edit_email, edit_mob_number,shipping_address;
	private Button submit, back, btn_country;
	JSONParser jsonParser;
	private TextView txtTitle, change_password;
	/**
	 * Non-null while a profile update is running; onClick starts one only when this is null, and
	 * Myprofile.onPostExecute sets it back to null, so repeated taps cannot start a second
	 * request.
	 */
	Myprofile objmyprofile = null;
	/**
	 * Same guard as objmyprofile, for the password change; ChangePassword.onPostExecute clears it.
	 */
	ChangePassword objchangepassword = null;
	Dialog chgpassdialog, dialog_alert, countrydialog;
	private Button ok;
	private EditText edit_current_password, edit_new_password,
			edit_retype_password;
	private TextView alerttext;
	private Button btn_ok;
	private ProgressDialog pDialog;
	/**
	 * Cleared each time the country dialog opens and then refilled by Countrylist, so opening the
	 * dialog again does not duplicate entries.
	 */
	ArrayList<HashMap<String, String>> countrylist;
	UsersessionmanagerPreferences sessionPreferences;
	CountryAdapter countryadapter;
	/**
	 * Set from the server by GetUserDetails and by a list pick in onItemClick; Myprofile saves and
	 * sends it whenever a code is chosen or a number is typed.
	 */
	private String countryid;
	ListView country_listview;
	private AutoCompleteTextView edit_search;
	Commonfunction commonfunction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);
		countrylist = new ArrayList<HashMap<String, String>>();
		sessionPreferences = new UsersessionmanagerPreferences(
				getApplicationContext());
		commonfunction=new Commonfunction();
		jsonParser = new JSONParser();
		initcomponent();
		if(ConnectionDetector.isConnectingToInternet(getContext()))
			new GetUserDetails().execute();
		else
			commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
		initlistener();
	}

	private void initlistener() {
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		btn_country.setOnClickListener(this);
		change_password.setOnClickListener(this);

	}

	/**
	 * Requires a non-blank name. A mobile number that is blank or at least 6 characters is passed
	 * on to mobileNumberValidation. For example, name "A" with mobile "12345" fails here (5 < 6)
	 * and shows the limit error. A blank number is still checked there, because a chosen country
	 * code then needs a number.
	 */
	public boolean isDataValid() {
		boolean status = false;
		if (edit_name.getText().toString().trim().length() != 0) {
			if(edit_mob_number.getText().toString().trim().length()==0){
				status = mobileNumberValidation();
			}else{
				if(edit_mob_number.getText().toString().trim().length() < 6){
					edit_mob_number.setError(getString(R.string.mob_number_limit2));
					edit_mob_number.requestFocus();
				}else{
					status = mobileNumberValidation();
				}
			}
		} else {
			edit_name.setError(getString(R.string.name));
			edit_name.requestFocus();
		}
		return status;
	}

	/**
	 * Checks in order, stopping at the first failure: a number without a country (button still
	 * "CODE") shows an alert; a country without a number flags the field; more than 20 characters
	 * flags the field. If both are blank it returns true, so the profile can be saved without a
	 * phone. For example, "+91" with "9876543210" (10 chars) returns true.
	 */
	private boolean mobileNumberValidation() {
		boolean status = false;
		if (btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() > 0) {
			Commonfunction.displaydialogalert(getContext(),
					getString(R.string.country_code));
		} else if (!btn_country.getText().toString().equalsIgnoreCase("CODE") && edit_mob_number.getText().toString().trim().length() == 0) {
			edit_mob_number.setError(getString(R.string.mob_number));
			edit_mob_number.requestFocus();
		} else if (edit_mob_number.getText().toString().trim().length() > 20) {
			edit_mob_number.setError(getString(R.string.mob_number_limit));
			edit_mob_number.requestFocus();
		} else
			status = true;
		return status;
	}

	private Context getContext() {
		return MyprofileActivity.this;
	}

	private void initcomponent() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_email = (EditText) findViewById(R.id.edit_email);
		// Email cannot be edited; it is only filled from the server response.
		edit_email.setEnabled(false);
		submit = (Button) findViewById(R.id.btn_submit);
		back = (Button) findViewById(R.id.back);
		btn_country = (Button) findViewById(R.id.btn_country);
		edit_mob_number = (EditText) findViewById(R.id.edit_mob_number);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.my_profile));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
		change_password = (TextView) findViewById(R.id.change_password);
		shipping_address = (EditText) findViewById(R.id.shipping_address);
		// Shows the locally stored address right away; GetUserDetails overwrites it when the
		// server answers.
		if(!sessionPreferences.getShippingAddress().equalsIgnoreCase("")){
			shipping_address.setText(sessionPreferences.getShippingAddress());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Connectivity is checked before validation, so when offline only the toast appears
			// and no field errors are set.
			if(ConnectionDetector.isConnectingToInternet(getContext())){
				if (isDataValid()) {
					if (objmyprofile == null) {
						objmyprofile = new Myprofile();
						objmyprofile.execute();
					}
				}
			}else
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			break;

		case R.id.btn_country:
			// Drops entries from any earlier opening; Countrylist appends the fresh list.
			countrylist.clear();
			countrydialog = new Dialog(MyprofileActivity.this);
			countrydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			countrydialog.setContentView(R.layout.countrylist);

			Window countryWindow = countrydialog.getWindow();
			// Copies the current window attributes and widens the dialog to full screen width,
			// with a transparent background so the layout's own drawable shows.
			LayoutParams countryParams = new LayoutParams();
			countryParams.copyFrom(countryWindow.getAttributes());
			countryParams.width = LayoutParams.MATCH_PARENT;
			countryParams.height = LayoutParams.WRAP_CONTENT;
			countryWindow.setAttributes(countryParams);
			countryWindow
					.setBackgroundDrawableResource(android.R.color.transparent);

			edit_search = (AutoCompleteTextView) countrydialog
					.findViewById(R.id.edit_search);

			edit_search.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Filters the adapter with the typed text. Until Countrylist has loaded,
				// countryadapter is null; the resulting exception is caught and printed, so typing
				// does nothing.
				public void afterTextChanged(Editable s) {
					try {
						if (!countryadapter.isEmpty()) {
							if (edit_search.getText().toString().trim().length() >= 0) {
								countryadapter.getFilter().filter(
										edit_search.getText().toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// A threshold of 0 lets suggestions start with no typed characters.
			edit_search.setThreshold(0);
			country_listview = (ListView) countrydialog
					.findViewById(R.id.country_listview);
			TextView txtTitle = (TextView) countrydialog
					.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			country_listview.setDividerHeight(0);
			// This local back only closes the country dialog; it shadows the activity's back
			// field.
			Button back = (Button) countrydialog.findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					countrydialog.dismiss();

				}
			});

			// The dialog is not shown here; Countrylist.onPostExecute shows it only after a
			// successful load, so when offline or after a failed fetch nothing opens.
			if(ConnectionDetector.isConnectingToInternet(getContext())){
				new Countrylist().execute();
			}else
				Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
			break;

		case R.id.change_password:
			// A new dialog is built on each tap, and the password fields are reassigned, so
			// isPassWordValidation and ChangePassword read the dialog that is currently open.
			chgpassdialog = new Dialog(getContext());
			chgpassdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chgpassdialog.setContentView(R.layout.dialog_change_password);

			Window chgpassWindow = chgpassdialog.getWindow();
			LayoutParams chgpassParams = new LayoutParams();
			chgpassParams.copyFrom(chgpassWindow.getAttributes());
			chgpassParams.width = LayoutParams.MATCH_PARENT;
			chgpassParams.height = LayoutParams.WRAP_CONTENT;
			chgpassWindow.setAttributes(chgpassParams);
			chgpassWindow.setBackgroundDrawableResource(android.R.color.transparent);

			edit_current_password = (EditText) chgpassdialog
					.findViewById(R.id.edit_current_password);
			edit_new_password = (EditText) chgpassdialog
					.findViewById(R.id.edit_new_password);
			edit_retype_password = (EditText) chgpassdialog
					.findViewById(R.id.edit_retype_password);
			btn_ok = (Button) chgpassdialog.findViewById(R.id.btn_ok);
			chgpassdialog.show();
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Here validation runs before the connectivity check, the reverse of the
					// submit button's order.
					if (isPassWordValidation()) {
						if(ConnectionDetector.isConnectingToInternet(getContext())){
							if (objchangepassword == null) {
								objchangepassword = new ChangePassword();
								objchangepassword.execute();
							}
						}else
							Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));	
					}
				}
			});

			break;

		case R.id.back:
			// Returns to AllProductWithCategoryActivity, clearing activities above it if it is
			// already in the stack, then finishes this one.
			Intent backIntent = new Intent(getContext(),
					AllProductWithCategoryActivity.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Posts the user id and admin id to the profile-details service. The fields are read in the
	 * background, then applied to the session and views on the UI thread in onPostExecute.
	 */
	public class GetUserDetails extends AsyncTask<Void,Void,Void>
	{
		JSONObject jsonObject;
		ProgressDialog dialog;
		String mobile_no,country_code,name,email_id,support_email_id,saddress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String getprofiledetailsurl = getString(R.string.services)
						+ getString(R.string.get_profile_details);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						getprofiledetailsurl, "POST", params);
				// If the request yields no object, every field stays null and onPostExecute shows
				// the slow-internet toast.
				if(jsonObject !=null){
					name = jsonObject.getString("name");
					email_id = jsonObject.getString("email_id");
					support_email_id = jsonObject.getString("support_email_id");
					mobile_no = jsonObject.getString("mobile_no");
					country_code = jsonObject.getString("country_code");
					// Writes the activity-level countryid so that a later save resends the stored
					// country when the user does not pick a new one.
					countryid = jsonObject.getString("country_id");
					saddress=jsonObject.getString("saddress");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing())
				dialog.dismiss();
			try {

				 if (jsonObject == null)
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));
				 else {
					 sessionPreferences.setUserName(name);
					 sessionPreferences.setUserEmail(email_id);
					 
					 edit_email.setText(sessionPreferences.getUserEmail());
					 edit_name.setText(sessionPreferences.getUserName());
					 // Both the literal text "null" and an empty string are stored as an empty
					 // address.
					 if(saddress.equalsIgnoreCase("null") || saddress.equalsIgnoreCase("")){
						 sessionPreferences.setShippingAddress("");
					 }else{
						 sessionPreferences.setShippingAddress(saddress);
					 }
					 shipping_address.setText(sessionPreferences.getShippingAddress());
					 // The fields reset to the "CODE" state only when both code and number read
					 // "null". Otherwise both are stored and shown as received.
					 if(country_code.equalsIgnoreCase("null") && mobile_no.equalsIgnoreCase("null"))
					 {
						 btn_country.setText("CODE");
						 edit_mob_number.setText("");
						 sessionPreferences.setCountryCode("");
						 sessionPreferences.setMobileNo("");
						 sessionPreferences.setCountryId("");
					 }else{
						 sessionPreferences.setCountryCode(country_code);
						 sessionPreferences.setMobileNo(mobile_no);
						 sessionPreferences.setCountryId(countryid);

						 btn_country.setText(sessionPreferences.getCountryCode());
						 edit_mob_number.setText(sessionPreferences.getMobileNo());
					 }

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}
		
	}
	/**
	 * Runs the checks in order and returns false at the first failure, marking that field. Blank
	 * fields come first, then new-password length, then matching. For example, new "abc12" and
	 * retype "abc12" fail on length (5 < 6) before the match check. All comparisons use trimmed
	 * text.
	 */
	protected boolean isPassWordValidation() {
		if (edit_current_password.getText().toString().trim().length() == 0) {
			edit_current_password.setError("Invalid Current Password");
			edit_current_password.requestFocus();
			return false;
		} else if (edit_new_password.getText().toString().trim().length() == 0) {
			edit_new_password.setError("Invalid New Password");
			edit_new_password.requestFocus();
			return false;
		} else if (edit_retype_password.getText().toString().trim().length() == 0) {
			edit_retype_password.setError("Invalid Retype Password");
			edit_retype_password.requestFocus();
			return false;
		} else if (edit_new_password.getText().toString().trim().length() < 6) {
			edit_new_password.setError(getString(R.string.password));
			edit_new_password.requestFocus();
			return false;
		} else if (!edit_new_password.getText().toString().trim()
				.equals(edit_retype_password.getText().toString().trim())) {
			Commonfunction.displaydialogalert(getContext(), "Password Mismatch");
			return false;
		} else
			return true;
	}
	/**
	 * Sends the current form to the edit-profile service; responcecode holds the returned
	 * response_code when a response arrives.
	 */
	public class Myprofile extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		String responcecode;
		JSONObject jsonObject;
		List<NameValuePair> params;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String editprofileurl = getString(R.string.services)
						+ getString(R.string.edit_profile);
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("name", edit_name.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				// When both country and number are unset, empty country_id and mobile_no are sent.
				// Otherwise the session is updated first and the values are sent from it, so the
				// session already holds the new phone before the server replies.
				if (btn_country.getText().toString().equalsIgnoreCase("CODE")
						&& edit_mob_number.getText().toString().trim().length() == 0) {
					params.add(new BasicNameValuePair("country_id", ""));
					params.add(new BasicNameValuePair("mobile_no", ""));
				} else {
					sessionPreferences.setCountryId(countryid);
					sessionPreferences.setMobileNo(edit_mob_number.getText().toString().trim());
					sessionPreferences.setCountryCode(btn_country.getText().toString().trim());
					params.add(new BasicNameValuePair("country_id", sessionPreferences.getCountryId()));
					params.add(new BasicNameValuePair("mobile_no",sessionPreferences.getMobileNo()));
				}
				// shipping_add is left out entirely when the address is blank.
				if(!shipping_address.getText().toString().trim().equalsIgnoreCase("")){
					params.add(new BasicNameValuePair("shipping_add",shipping_address.getText().toString().trim()));
				}
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						editprofileurl, "POST", params);
				if (jsonObject != null) {
					responcecode = jsonObject.getString("response_code");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (dialog.isShowing())
					dialog.dismiss();
				// On "1" the name and address are saved locally and a success alert is shown; any
				// other code shows the server's message.
				if (responcecode.equals("1")) {
					sessionPreferences.setUserName(edit_name.getText().toString().trim());
					sessionPreferences.setShippingAddress(shipping_address.getText().toString().trim());
					Commonfunction.displaydialogalert(getContext(),"Your Profile updated Successfully");
				} else
					Commonfunction.displaydialogalert(getContext(),jsonObject.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after every outcome so that the next submit can start a new request.
			objmyprofile= null;

		}

	}
	/**
	 * Posts the user id with the old and new passwords, trimmed, to the change-password service.
	 */
	public class ChangePassword extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = ProgressDialog.show(getContext(), "",
					getString(R.string.progress_message), false);

		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String changepasswordurl = getString(R.string.services)
						+ getString(R.string.change_pwd_user);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair("new_pwd", edit_new_password
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("old_pwd",
						edit_current_password.getText().toString().trim()));
				params.add(new BasicNameValuePair(getString(R.string.admin_id),
						getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair(
						getString(R.string.device_type),
						getString(R.string.device_type_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						changepasswordurl, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (pdialog.isShowing())
					pdialog.dismiss();
				if (jsonObject != null) {
					// The dialog closes only on response code "1". The server message is shown
					// either way, so after a failure the dialog stays open for another try.
					if (jsonObject.getString("response_code").equalsIgnoreCase("1"))
							chgpassdialog.dismiss();
					Commonfunction.displaydialogalert(getContext(),
							jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after every outcome so that the OK button can send again.
			objchangepassword = null;

		}
	}

	/**
	 * Uses the activity's pDialog field for progress and posts an empty parameter list.
	 */
	public class Countrylist extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;

		JSONArray tblcountry;
		HashMap<String, String> country = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Replaces the activity's shared jsonParser with a new instance before the
				// request.
				jsonParser = new JSONParser();
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(
						countrylisturl, "POST", list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			try {

				if (jsonObject == null) {
					Commonfunction.toastLong(getContext(), "Slow Internet Connection");
				} else {
					String responsecode = jsonObject.getString("response_code");
					if (responsecode.equals("1")) {
						tblcountry = jsonObject.getJSONArray("data");
						// Each array entry becomes a map with country_name, country_id and
						// country_code, appended to countrylist.
						for (int i = 0; i < tblcountry.length(); i++) {
							JSONObject c = tblcountry.getJSONObject(i);
							country = new HashMap<String, String>();
							country.put("country_name",c.getString("country_name"));
							country.put("country_id", c.getString("country_id"));
							country.put("country_code", c.getString("country_code"));

							countrylist.add(country);

						}
						// The adapter is built and attached, the dialog shown, and item clicks
						// routed to onItemClick, all only after a successful load.
						countryadapter = new CountryAdapter(MyprofileActivity.this, countrylist);
						countryadapter.addAll(countrylist);
						country_listview.setAdapter(countryadapter);
						countrydialog.show();
						country_listview.setOnItemClickListener(MyprofileActivity.this);
					} else {
						String response_msg = jsonObject.getString("success");
						Commonfunction.toastLong(getContext(),
								response_msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * position indexes CountryAdapter.countrylistitem rather than countrylist. The picked code
	 * replaces "CODE" on the button, so the validation then treats a country as chosen. The dialog
	 * closes and the soft keyboard is hidden.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		countryid = CountryAdapter.countrylistitem.get(position).get(
				"country_id");
		btn_country.setText(CountryAdapter.countrylistitem.get(position).get("country_code"));
		countrydialog.dismiss();
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * Only finishes, without the CLEAR_TOP navigation that the on-screen back button performs.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
