/*
 * Shows and edits the signed-in admin's profile through a remote web service, using four
 * AsyncTasks that each do the HTTP POST in doInBackground and update the views in onPostExecute.
 * On create it loads name, admin email, support email, country code and mobile number into the
 * form, and fills the password field from the session store. Submit validates the form and posts
 * it. The country button opens a searchable list dialog whose chosen row sets countryId, which the
 * submit task later sends. A second dialog changes the password. The objEditprofile and
 * objChangePassword fields keep a second request from starting while one is still running.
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
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the screen's own buttons and as the item-click listener for the
 * country list, which Countrylist attaches once the list is loaded.
 */
public class AdminMyprofile extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private AutoCompleteTextView editSearch;
	private Button back, btnSubmit, btnCountry, btnOk;
	private ListView countryListView;
	private EditText edtAdminEmail, edtAdminPassword, 
	edtSupportEmail, edtMobNumber, edtName;
	private TextView txtChangePassword, txtTitle;
	private EditText edtCurrentPassword, edtNewPassword, edtRetypePassword;
	private Dialog chgpassDialog;
	/**
	 * Non-null only while a password change request is running; the dialog's OK handler starts a
	 * task only when this is null, and ChangePassword.onPostExecute sets it back to null.
	 */
	ChangePassword objChangePassword = null;
	
	private JSONParser jsonParser;
	
	private Commonfunction commonfunction;
	private UsersessionmanagerPreferences sessionPreferences;
	
	/**
	 * Same guard as objChangePassword for the profile submit; AdminEditprofile.onPostExecute
	 * clears it after the response is handled, even when handling throws.
	 */
	private AdminEditprofile objEditprofile = null;
	
	/**
	 * Filled from the profile response's country_id or by onItemClick, and sent as country_id when
	 * the form is submitted with a country chosen.
	 */
	private String countryId;
	private CountryAdapter countryAdapter;
	private Dialog countryDialog;
	/**
	 * Rows for the country dialog, each with country_name, country_id and country_code keys;
	 * cleared every time the country button is pressed and refilled by Countrylist.
	 */
	private ArrayList<HashMap<String, String>> countryList;
	
	/**
	 * Used only by Countrylist; the other tasks keep their own progress dialogs.
	 */
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try 
		{
			// The layout must be set before initcomponent, because every findViewById there looks
			// up views in it.
			setContentView(R.layout.activity_admin_myprofile);
			countryList = new ArrayList<HashMap<String,String>>();
			
			jsonParser = new JSONParser();
			commonfunction = new Commonfunction();
			sessionPreferences = new UsersessionmanagerPreferences(getApplicationContext());
			initcomponent();
			initlistener();
			
			// Without a connection the profile is never requested, so every field except the
			// password stays blank.
			if(ConnectionDetector.isConnectingToInternet(getContext()))
			{
				new GetUserDetails().execute();
			}
			else
			{
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}
			
			// The password field comes from the session store, not from the server, so it is
			// filled whether or not the profile request runs.
			edtAdminPassword.setText(sessionPreferences.getUserPassword());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs initcomponent to have run first, since it calls methods on the view fields that
	 * initcomponent assigns.
	 */
	private void initlistener() 
	{
		back.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnCountry.setOnClickListener(this);
		txtChangePassword.setOnClickListener(this);
	}
	
	private void initcomponent() 
	{
		back = (Button) findViewById(R.id.back);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		edtAdminEmail = (EditText) findViewById(R.id.edit_admin_email);
		edtAdminPassword = (EditText) findViewById(R.id.edit_admin_password);
		edtSupportEmail = (EditText) findViewById(R.id.edit_support_email);
		btnCountry = (Button) findViewById(R.id.btn_country);
		edtMobNumber = (EditText) findViewById(R.id.edit_mob_number);
		txtChangePassword = (TextView) findViewById(R.id.change_password);
		edtName = (EditText) findViewById(R.id.edit_name);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.admin_profile));
		txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
	}
	
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		// Checks connectivity first, then the form; a press while an earlier submit is still
		// running does nothing.
		case R.id.btn_submit:
			
			if(ConnectionDetector.isConnectingToInternet(getContext()))
			{
				if(isDataValide())
				{
					if(objEditprofile==null)
					{
						objEditprofile = new AdminEditprofile();
						objEditprofile.execute();
					}
				}
			}
			else
			{
				commonfunction.displaytoast(getContext(), getString(R.string.no_internet_connection));
			}
			
			break;
			
		case R.id.btn_country:
			
			// Clearing first keeps rows from a previous opening from being added a second time
			// when Countrylist appends the new ones.
			countryList.clear();
			// The dialog is built here but only shown by Countrylist.onPostExecute after a good
			// response, so on a network or server failure the user sees a toast and no dialog.
			countryDialog = new Dialog(AdminMyprofile.this);
			countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    countryDialog.setContentView(R.layout.countrylist);
		    
			Window countrysub = countryDialog.getWindow();
	        WindowManager.LayoutParams lpcountrysub = new WindowManager.LayoutParams();
	        lpcountrysub.copyFrom(countrysub.getAttributes());
	        lpcountrysub.width = WindowManager.LayoutParams.MATCH_PARENT;
	        lpcountrysub.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        countrysub.setAttributes(lpcountrysub);
	        countrysub.setBackgroundDrawableResource(android.R.color.transparent); 
		    
		    /* Search Edittext */
			editSearch = (AutoCompleteTextView) countryDialog.findViewById(R.id.edit_search);
			
			/* Text watcher */
			editSearch.addTextChangedListener(new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) 
				{
					try 
					{
						if (!(countryAdapter.isEmpty())) 
						{
							if (editSearch.getText().toString().trim().length() >= 0) 
							{
								countryAdapter.getFilter().filter(editSearch.getText().toString());                                                  
							}
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
				}

			});
			
			// A threshold of zero makes the field react from the first character.
			editSearch.setThreshold(0);
			
			TextView txtTitle = (TextView) countryDialog.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
			
			countryListView = (ListView) countryDialog.findViewById(R.id.country_listview);
			countryListView.setDividerHeight(0);
			
			/* Countrylist activitydialog back button click */
			Button btnBack = (Button) countryDialog.findViewById(R.id.back);
			btnBack.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					countryDialog.dismiss();
				}
			});
			
			/* execute countrylist asynctask */
			if(ConnectionDetector.isConnectingToInternet(getContext()))
			{
				// The list is downloaded again on every press of the country button.
				new Countrylist().execute();
			}
			else
			{
				Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
			}
				
			break;
			
		case R.id.change_password:
		{
			// A new dialog and new field references are created on every press, so
			// isPassWordValidation and ChangePassword always read the fields of the dialog most
			// recently opened.
			chgpassDialog = new Dialog(getContext());
			chgpassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chgpassDialog.setContentView(R.layout.dialog_change_password);
			
			Window lper = chgpassDialog.getWindow();
	        WindowManager.LayoutParams lpchg = new WindowManager.LayoutParams();
	        lpchg.copyFrom(lper.getAttributes());
	        lpchg.width = WindowManager.LayoutParams.MATCH_PARENT;
	        lpchg.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        lper.setAttributes(lpchg);
	        lper.setBackgroundDrawableResource(android.R.color.transparent);
			
			edtCurrentPassword = (EditText) chgpassDialog.findViewById(R.id.edit_current_password);
			edtNewPassword = (EditText) chgpassDialog.findViewById(R.id.edit_new_password);
			edtRetypePassword = (EditText) chgpassDialog.findViewById(R.id.edit_retype_password);
			btnOk=(Button)chgpassDialog.findViewById(R.id.btn_ok);
			chgpassDialog.show();
			
			btnOk.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{	
					// Validation runs before the connectivity check, so field errors show even
					// when offline.
					if(isPassWordValidation())
					{
						if(ConnectionDetector.isConnectingToInternet(getContext()))
						{
							if(objChangePassword == null)
							{
								objChangePassword = new ChangePassword();
								objChangePassword.execute();
							}
						}
						else
						{
							Commonfunction.toastLong(getContext(), getString(R.string.no_internet_connection));
						}
					}
				}
			});	
			break;
		}
			
		case R.id.back:
			// Leaves the screen without saving; edits not submitted are lost.
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Gives the activity itself as context, which the dialogs and toasts created here are shown
	 * with.
	 */
	private Context getContext() 
	{
		return AdminMyprofile.this;
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure, setting an error on that
	 * field and focusing it; true can only come from mobileNumberValidation. For example, name
	 * "A", a valid admin email, a valid support email and mobile "12345" fail at the six-character
	 * minimum, while the same form with an empty mobile field goes on to mobileNumberValidation.
	 */
	public boolean isDataValide() 
	{
		boolean retVal = false;
		if (edtName.getText().toString().trim().length() > 0) 
		{
			if (edtAdminEmail.getText().toString().trim().length() > 0) 
			{
				if (!Commonfunction.isValidEmail(edtAdminEmail.getText().toString().trim())) 
				{
					edtAdminEmail.setError(getString(R.string.email));
					edtAdminEmail.requestFocus();
				} 
				else if (!Commonfunction.isValidEmail(edtSupportEmail.getText().toString().trim())) 
				{
					edtSupportEmail.setError(getString(R.string.email));
					edtSupportEmail.requestFocus();
				} 
				else if (edtMobNumber.getText().toString().trim().length() == 0) 
				{
					retVal = mobileNumberValidation();
				} 
				else if(edtMobNumber.getText().toString().trim().length()<6)
				{
					edtMobNumber.setError(getString(R.string.mob_number_limit2));
					edtMobNumber.requestFocus();
				}
				else 
				{
					retVal = mobileNumberValidation();
				}
			} 
			else 
			{
				edtAdminEmail.setError(getString(R.string.email));
				edtAdminEmail.requestFocus();
			}
		}
		else
		{
			edtName.setError("Invalid Admin Name");
			edtName.requestFocus();
		}
		return retVal;
	}

	/**
	 * The country button's text "CODE" means no country has been chosen. With "CODE" and mobile
	 * "9876543210" an alert asks for the country code. With "+91" and an empty mobile field the
	 * mobile field gets an error. More than 20 characters is rejected. "CODE" with an empty mobile
	 * field passes, so the number is optional when no country is set.
	 */
	private boolean mobileNumberValidation() 
	{
		boolean retVal = false;
		if (btnCountry.getText().toString().equalsIgnoreCase("CODE") && edtMobNumber.getText().toString().trim().length() > 0) 
		{
			Commonfunction.displaydialogalert(getContext(),getString(R.string.country_code));
		} 
		else if (!btnCountry.getText().toString().equalsIgnoreCase("CODE") && edtMobNumber.getText().toString().trim().length() == 0) 
		{
			edtMobNumber.setError(getString(R.string.mob_number));
			edtMobNumber.requestFocus();
		} 
		else if (edtMobNumber.getText().toString().trim().length() > 20)
		{
			edtMobNumber.setError(getString(R.string.mob_number_limit));
			edtMobNumber.requestFocus();
		} 
		else 
		{
			retVal = true;
		}

		return retVal;
	}
	
	/**
	 * All fields are compared after trimming. For example, new password "abc12" is rejected for
	 * being under six characters even when the retype matches. Only a mismatch between new and
	 * retyped passwords uses a dialog instead of a field error.
	 */
	protected boolean isPassWordValidation() 
	{
		boolean fragReturn = false;
		if(edtCurrentPassword.getText().toString().trim().length()==0)
		{
			edtCurrentPassword.setError("Invalid Current Password");
			edtCurrentPassword.requestFocus();
		}
		else if(edtNewPassword.getText().toString().trim().length()==0)
		{
			edtNewPassword.setError("Invalid New Password");
			edtNewPassword.requestFocus();
		}
		else if(edtRetypePassword.getText().toString().trim().length()==0)
		{
			edtRetypePassword.setError("Invalid Retype Password");
			edtRetypePassword.requestFocus();
		}
		else if(edtNewPassword.getText().toString().trim().length()<6)
		{
			edtNewPassword.setError(getString(R.string.password));
			edtNewPassword.requestFocus();
		}
		else if(!edtNewPassword.getText().toString().trim().equals(edtRetypePassword.getText().toString().trim()))
		{
			Commonfunction.displaydialogalert(getContext(), "Password Mismatch");
		}
		else
		{
			fragReturn=true;
		}
		return fragReturn;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) 
	{
		// Reads the chosen row from CountryAdapter.countrylistitem by the clicked position rather
		// than from countryList, so the lookup follows the adapter's own list.
		countryId = CountryAdapter.countrylistitem.get(position).get("country_id");
		btnCountry.setText(CountryAdapter.countrylistitem.get(position).get("country_code"));
		countryDialog.dismiss();
		// Hides the soft keyboard that the search field may have opened.
		AdminMyprofile.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Downloads the country list and, on success, fills the adapter and shows the dialog built in
	 * onClick.
	 */
	public class Countrylist extends AsyncTask<Void, Void, Void> 
	{
		JSONObject jsonObject;
		JSONArray tblCountry;
		HashMap<String, String> country = new HashMap<String, String>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 pDialog = new ProgressDialog(getContext());
		        pDialog.setMessage("Please wait...");
		        pDialog.setIndeterminate(false);
		        // The progress dialog cannot be dismissed by the user; only onPostExecute closes
		        // it.
		        pDialog.setCancelable(false);
		        pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) 
		{
			try 
			{
				String countrylisturl = getString(R.string.services) +getString(R.string.get_country_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Replaces the activity's shared parser with a new instance, so the other tasks
				// use this one afterward.
				jsonParser = new JSONParser();
				// Posts with no parameters; the service returns the whole list.
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(countrylisturl, "POST", params);
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try 
			{
				if(pDialog!=null)
		        {
		        pDialog.dismiss();
		        }
				// A null object means the request produced no JSON, and the country dialog is
				// never shown.
				if (jsonObject == null) 
				{	
					Commonfunction.toastLong(getContext(),"Slow Internet Connection");
				} 
				else
				{
					// Only response_code "1" is treated as success; each element of "data" becomes
					// one row with the three country keys.
					if(jsonObject.getString("response_code").equals("1")) 
					{
						tblCountry = jsonObject.getJSONArray("data");
						for (int i = 0; i < tblCountry.length(); i++) 
						{
							JSONObject jsonResponce = tblCountry.getJSONObject(i);
							country = new HashMap<String, String>();
							country.put("country_name", jsonResponce.getString("country_name"));
							country.put("country_id", jsonResponce.getString("country_id"));
							country.put("country_code", jsonResponce.getString("country_code"));
							countryList.add(country);
						}
						countryAdapter = new CountryAdapter(getContext(),countryList);
						countryAdapter.addAll(countryList);
						countryListView.setAdapter(countryAdapter);
						// The dialog is shown here, after the adapter is set, so the list is never
						// visible empty.
						countryDialog.show();
						countryListView.setOnItemClickListener(AdminMyprofile.this);
					}
					else
					{
						// On a non-success code the toast shows the response's "success" field.
						Commonfunction.toastLong(getContext(), jsonObject.getString("success"));
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the profile for the session's user id plus the fixed admin id pair from resources, and
	 * stores name and email back into the session.
	 */
	public class GetUserDetails extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog dialog;
		JSONObject jsonObject;
		String name, email_id, support_email_id, country_code, mobile_no;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "", getString(R.string.progress_message), false);
		}

		protected Void doInBackground(Void... args) 
		{
			try 
			{
				String getprofiledetailsurl = getString(R.string.services)+ getString(R.string.get_profile_details);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(getprofiledetailsurl, "POST", params);
				// Values are read one by one, so a missing key throws at that point and leaves
				// that value and every later one null; countryId is written straight into the
				// activity field from the background thread.
				if(jsonObject!=null)
				{
					name = jsonObject.getString("name");
					email_id = jsonObject.getString("email_id");
					support_email_id = jsonObject.getString("support_email_id");
					mobile_no = jsonObject.getString("mobile_no");
					country_code = jsonObject.getString("country_code");
					countryId = jsonObject.getString("country_id");
				}
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if (dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			try 
			{
				if(jsonObject==null)
				{
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));
				}
				else
				{
					// The session is updated first and the fields are then filled back from it, so
					// the session and the form agree.
					sessionPreferences.setUserName(name);
					sessionPreferences.setUserEmail(email_id);
					edtAdminEmail.setText(sessionPreferences.getUserEmail());
					edtSupportEmail.setText(support_email_id);
					edtName.setText(sessionPreferences.getUserName());
					 
					// The server gives the text "null" for unset values; only when both code and
					// mobile are "null" is the button reset to the "CODE" placeholder and the
					// stored country data cleared.
					if(country_code.equalsIgnoreCase("null") && mobile_no.equalsIgnoreCase("null"))
					{
						btnCountry.setText("CODE");
						edtMobNumber.setText("");
						sessionPreferences.setCountryId("");
						sessionPreferences.setCountryCode("");
						sessionPreferences.setMobileNo("");
					}
					else
					{
						// Otherwise both values are shown as received, even when just one of them
						// is "null".
						btnCountry.setText(country_code);
						edtMobNumber.setText(mobile_no);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the edited profile together with the user id, admin id and device type pairs from
	 * resources.
	 */
	public class AdminEditprofile extends AsyncTask<Void, Void, Void> 
	{
		JSONObject jsonObject;
		String responcecode;
		ProgressDialog dialog;
		List<NameValuePair> params;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message), false);
		}
		
		protected Void doInBackground(Void... args) 
		{
			try 
			{
				String editprofileurl = getString(R.string.services) +getString(R.string.edit_profile_admin);
				
				params = new ArrayList<NameValuePair>();		
				
				params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				params.add(new BasicNameValuePair("name", edtName.getText().toString().trim()));
				params.add(new BasicNameValuePair("email_id", edtAdminEmail.getText().toString().trim()));
				params.add(new BasicNameValuePair("support_email", edtSupportEmail.getText().toString().trim()));
				
				// With no country chosen and an empty mobile, empty strings are sent for both;
				// otherwise countryId and the untrimmed mobile text are sent.
				if (btnCountry.getText().toString().equalsIgnoreCase("CODE") && edtMobNumber.getText().toString().trim().length() == 0) 
				{
					params.add(new BasicNameValuePair("country_id", ""));
					params.add(new BasicNameValuePair("mobile_no", ""));
				} else 
				{
					params.add(new BasicNameValuePair("country_id", countryId));
					params.add(new BasicNameValuePair("mobile_no", edtMobNumber.getText().toString()));
				}
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(editprofileurl ,"POST", params);
				if(jsonObject!=null)
				{
					// Stays null when the response has no JSON, and onPostExecute handles that
					// case before reading it.
					responcecode = jsonObject.getString("response_code");
				}
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try 
			{
				if (dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				if(jsonObject == null)
				{
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));
				}
				else
				{
					// On code "1" the session gets the new name and email, taken untrimmed from
					// the fields; the server's message is shown whether or not the update
					// succeeded.
					if (responcecode.equals("1")) 
					{
						sessionPreferences.setUserEmail(edtAdminEmail.getText().toString());
						sessionPreferences.setUserName(edtName.getText().toString());
						Commonfunction.displaydialogalert(getContext(),jsonObject.getString("message"));
					}
					else
					{
						Commonfunction.displaydialogalert(getContext(),jsonObject.getString("message"));
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Runs after the catch, so a new submit is allowed even when reading the response
			// failed.
			objEditprofile = null;
		}
	}
	
	/**
	 * Sends the trimmed old and new passwords for the session user along with the device type
	 * pair.
	 */
	public class ChangePassword extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pdialog;
		JSONObject jsonObject;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message), false);
		}
		
		protected Void doInBackground(Void... args) 
		{
			try 
			{
				String changepasswordurl = getString(R.string.services) +getString(R.string.change_pwd_admin);
				
				List<NameValuePair>params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", sessionPreferences.getUserId()));
				params.add(new BasicNameValuePair("new_pwd", edtNewPassword.getText().toString().trim()));
				params.add(new BasicNameValuePair("old_pwd", edtCurrentPassword.getText().toString().trim()));
				params.add(new BasicNameValuePair(getString(R.string.device_type), getString(R.string.device_type_value)));
				jsonObject = jsonParser.makeHttpRequestReturnJsonObject(changepasswordurl, "POST", params);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try 
			{
				if (pdialog.isShowing()) 
				{
					pdialog.dismiss();
				}
				if(jsonObject!=null)
				{
					String responcecode = jsonObject.getString("response_code");
					// On success the dialog is closed and the new password is saved to the session
					// and shown in the profile's password field; on any other code the dialog
					// stays open for another try.
					if(responcecode.equalsIgnoreCase("1"))
					{
						chgpassDialog.dismiss();
						sessionPreferences.setUserPassword(edtNewPassword.getText().toString().trim());
						edtAdminPassword.setText(sessionPreferences.getUserPassword());
					}
					// The message is shown for both success and failure, but a null response shows
					// nothing.
					Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Clearing the guard here lets the OK button start a new request after any outcome.
			objChangePassword = null;
		}
	}
}
