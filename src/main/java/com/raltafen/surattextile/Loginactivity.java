/*
 * Signs a user in against the shop's web service and routes them by account type. onCreate
 * registers the device for GCM push and wires every button to onClick. The login button validates
 * the form and starts LoginTask, whose background step posts the credentials with the push
 * registration id and parses the JSON reply into its own fields and the activity's responcecode.
 * onPostExecute then stores the session in UsersessionmanagerPreferences and opens the client or
 * admin home, or shows the server's message. objlogintask stays non-null while a request runs, so
 * only one login runs at a time.
 */
package com.raltafen.surattextile;

import android.app.Activity;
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
import com.raltafen.surattextile.utils.UsersessionmanagerPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Loginactivity extends Activity implements View.OnClickListener
{
	JSONParser jsonParser;
	Commonfunction commonfunction;
	private Button sign_up_btn,back_btn,resend_link,login_btn,forgot_pass;
	private TextView txtTitle;
	private TextView cant_access;
	private ImageView power_by;
	private EditText email_field,password_field;
	LoginTask objlogintask=null;
	UsersessionmanagerPreferences sessionprefrences;
	private String responcecode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.loginscreen);
			commonfunction=new Commonfunction();
			jsonParser=new JSONParser();
			sessionprefrences=new UsersessionmanagerPreferences(getApplicationContext());
			try
			{
				// GCM errors are caught on their own so the screen still builds; the login click
				// retries registration when the id is still empty.
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.checkManifest(getApplicationContext());
				GCMRegistrar.register(getApplicationContext(), GlobalApplicationClass.GCMSenderId);
				// getRegistrationId can return an empty string right after register, because
				// registration completes asynchronously; the login click checks for that case.
				GlobalApplicationClass.registrationId = GCMRegistrar.getRegistrationId(getApplicationContext());
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			initcomponenet();
			initlistener();
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Returns the activity rather than the application context, because the ProgressDialog shown
	 * from LoginTask needs a context that owns a window.
	 */
	private Context getContext() {
		return Loginactivity.this;
	}

	private void initlistener()
	{
		cant_access.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		sign_up_btn.setOnClickListener(this);
		forgot_pass.setOnClickListener(this);
		resend_link.setOnClickListener(this);
		power_by.setOnClickListener(this);
		
	}

	private void initcomponenet() 
	{
		cant_access = (TextView) findViewById(R.id.cant_aceess_my_account);
		email_field = (EditText) findViewById(R.id.email_id);
		password_field = (EditText) findViewById(R.id.password);
		back_btn = (Button)findViewById(R.id.back);
		login_btn = (Button)findViewById(R.id.login);
		sign_up_btn = (Button) findViewById(R.id.signup);
		forgot_pass=(Button) findViewById(R.id.forgot_pass);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.login_title));
		power_by=(ImageView) findViewById(R.id.power_by);
		resend_link=(Button) findViewById(R.id.resend_link);
		 
		//Typeface
				txtTitle.setTypeface(Commonfunction.GetHeaderFontPath(getContext()));
				cant_access.setTypeface(Commonfunction.RobotoRegular(getContext()));
				forgot_pass.setTypeface(Commonfunction.RobotoRegular(getContext()));
				resend_link.setTypeface(Commonfunction.RobotoRegular(getContext()));
	}

	
	
	@Override
	public void onClick(View v) 
	{
		Intent clickIntent;
		switch (v.getId()) {
		
		case R.id.cant_aceess_my_account:
			clickIntent=new Intent(Loginactivity.this,CantAcessAccountActivity.class);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(clickIntent);
			break;
			
		case R.id.login:
			try
			{
				// Retries registration so device_token is not sent empty when the first attempt
				// had not finished by the time of the tap.
				if(GlobalApplicationClass.registrationId.equals(""))
				{
					GCMRegistrar.register(getApplicationContext(), GlobalApplicationClass.GCMSenderId);
					GlobalApplicationClass.registrationId = GCMRegistrar.getRegistrationId(getApplicationContext());
				}
				
				if (ConnectionDetector.isConnectingToInternet(getContext())) {

					// The null check stops a second tap from starting another request while one is
					// running; onPostExecute resets the field.
					if (isDataValid() && objlogintask == null) {
						objlogintask = new LoginTask();
						objlogintask.execute();
					}
				} else {
					commonfunction.displaytoast(getContext(),
							getString(R.string.no_internet_connection));
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.signup:
			clickIntent = new Intent(Loginactivity.this,SignUpActivity.class);
			startActivity(clickIntent);
			break;
		case R.id.forgot_pass:
			clickIntent=new Intent(Loginactivity.this,ForgotPasswordActivity.class);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(clickIntent);
			break;
			
		case R.id.back:
			try{
					finish();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
			
		case R.id.resend_link:
			clickIntent=new Intent(getContext(),ResendActivationLink.class);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(clickIntent);
			break;
		case R.id.power_by:
			String url = "http://vendor.example/";
			clickIntent = new Intent(Intent.ACTION_VIEW);
			clickIntent.setData(Uri.parse(url));
			startActivity(clickIntent);
			break;
		default:
			break;
		}	
				
	}
	private boolean isDataValid()
	{

		boolean isvalid = false;
		// Only the first failing field gets an error and focus; a password of only spaces counts
		// as empty because it is trimmed first.
		if (!Commonfunction.isValidEmail(email_field.getText().toString())) {
			email_field.setError(getString(R.string.email));
			email_field.requestFocus();
		} else if (password_field.getText().toString().trim().length() <= 0) {
			password_field.setError(getString(R.string.password));
			password_field.requestFocus();
		}else
			isvalid=true;
	return isvalid;
	}
	
	public class LoginTask extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog dialog;
		List<NameValuePair> params;
		JSONObject jsonObject;
		String loginurl,userid,name,email,usertype,shipping_address;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try {
			// The last argument false makes the dialog non-cancelable, so it holds the screen
			// until onPostExecute dismisses it.
			dialog = ProgressDialog.show(getContext(), "",getString(R.string.progress_message), false);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String country_id,mobile_no,country_code;
		@Override
		protected Void doInBackground(Void... arg) 
		{
				
					try
					{
						StringBuilder sbLoginUrl=new StringBuilder();
						// The endpoint is the services base string followed by the login path,
						// both taken from string resources.
						sbLoginUrl.append(getString(R.string.services));
						sbLoginUrl.append(getString(R.string.login));
						
						loginurl=sbLoginUrl.toString();
						params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("email", email_field.getText().toString().trim()));
						params.add(new BasicNameValuePair("password", password_field.getText().toString().trim()));
						params.add(new BasicNameValuePair("deviceid",Commonfunction.getDeviceId(getContext())));
						params.add(new BasicNameValuePair("device_type","android"));
						params.add(new BasicNameValuePair("device_token",GlobalApplicationClass.registrationId));
						// Both the key and the value come from string resources, so a fixed admin
						// id is sent with every login.
						params.add(new BasicNameValuePair(getString(R.string.admin_id), getString(R.string.admin_id_value)));
						
					}
					catch(Exception e)
				    {
				    	e.printStackTrace();
				    }
				  
					try
					{
						jsonObject = jsonParser.makeHttpRequestReturnJsonObject(loginurl, "POST", params);
						
						if(jsonObject != null )
						{
							// Written to the activity field so onPostExecute can branch on it; "1"
							// means success, and only then are the user fields read.
							responcecode=jsonObject.getString("response_code");
							if(responcecode.equals("1"))
							{
							 	userid=jsonObject.getString("user_id");
						    	name=jsonObject.getString("name");
						    	email=jsonObject.getString("email_id");
						    	usertype=jsonObject.getString("user_type");
						    	country_id=jsonObject.getString("country_id");
						    	mobile_no=jsonObject.getString("mobile_no");
						    	country_code=jsonObject.getString("country_code");
						    	shipping_address=jsonObject.getString("shipping_address");
							}
						}
						
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			try
			{
				// Null means the request or its parsing failed, shown as a slow-connection toast
				// rather than a server message.
				if(jsonObject == null)
				{
					commonfunction.displaytoast(getContext(), getString(R.string.internet_slow));
				}
				else if(responcecode.equals("1"))
				{
					
					try{
						sessionprefrences.setUserEmail(email_field.getText().toString());
						sessionprefrences.setUserPassword(password_field.getText().toString());
						sessionprefrences.setUserID(userid);
						sessionprefrences.setUserName(name);
						sessionprefrences.setUserType(usertype);
						sessionprefrences.setUserLogin(true);
						sessionprefrences.setShippingAddress(shipping_address);
						// org.json returns a JSON null from getString as the text "null"; only
						// when both code and mobile number are "null" are the three phone fields
						// stored as empty strings.
						if(country_code.equalsIgnoreCase("null") && mobile_no.equalsIgnoreCase("null")){
							sessionprefrences.setCountryCode("");
							sessionprefrences.setMobileNo("");
							sessionprefrences.setCountryId("");
						}else{
							sessionprefrences.setCountryCode(country_code);
							sessionprefrences.setMobileNo(mobile_no);
							sessionprefrences.setCountryId(country_id);
						}
						// User type "2" is a client and "1" below is an admin; any other type
						// stores the session but leaves this screen open.
						if(usertype.equalsIgnoreCase("2")) // client
						{
							finish();
							Intent intent;
							// A "my_cart" extra from the caller sends the client back to the cart;
							// otherwise the product list opens with any save-list or cart flags
							// passed along.
							if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("my_cart")) // from mycart screen
							{
								intent=new Intent(getContext(),MycartActivity.class);
							}
							else
							{
								intent = new Intent(Loginactivity.this,AllProductWithCategoryActivity.class);
								if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("isSavelistScn"))
								{
									intent.putExtra("isSavelistScn", true);
								}
								if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("isSavelistScnCatalog"))
								{
									intent.putExtra("isSavelistScnCatalog", true);
								}
								if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("isMycartScn"))
								{
									intent.putExtra("isMycartScn", true);
								}
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						
						}
						else if(usertype.equalsIgnoreCase("1")) // admin
						{
							finish();
							Intent intent = new Intent(getContext(),AdminHomeScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else 
				{
					// Any other response code shows the server's "message" text in a dialog.
					Commonfunction.displaydialogalert(getContext(), jsonObject.getString("message"));

				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Cleared on every outcome so the login button can start a new request.
			objlogintask=null;
		}
	}
	
}
